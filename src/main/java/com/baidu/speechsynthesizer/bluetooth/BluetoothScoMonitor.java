/*
 * Subclasses supply the five callbacks. The receiver and the timeout both run on the main thread.
 * startSco registers the receiver at most once, starts SCO and arms the timeout; a connected or
 * error state clears the timeout, while connecting and disconnected leave it armed. stopSco undoes
 * all of this, so it also serves as cleanup after a failed start.
 */
package com.baidu.speechsynthesizer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts Bluetooth SCO on the AudioManager and turns the SCO state broadcasts into callbacks.
 * When no connection comes within SCO_TIMEOUT_MS of the start, onScoAudioTimeout is called.
 */
public abstract class BluetoothScoMonitor {
    public static final long SCO_TIMEOUT_MS = 5000;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards against registering the receiver twice and against unregistering one that is not
     * registered.
     */
    private boolean mRegistered = false;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onScoAudioTimeout();
        }
    };

    private final BroadcastReceiver mScoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra defaults to the error state and falls into the
            // error branch.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_ERROR);
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    onScoAudioConnecting();
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    onScoAudioConnected();
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    onScoAudioDisconnected();
                    break;
                default:
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    onScoAudioError();
                    break;
            }
        }
    };

    public BluetoothScoMonitor(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean startSco() {
        // Returns false with nothing registered when there is no AudioManager or SCO cannot be
        // used outside a call.
        if (mAudioManager == null || !mAudioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        if (!mRegistered) {
            mContext.registerReceiver(mScoReceiver,
                    new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            mRegistered = true;
        }
        try {
            mAudioManager.startBluetoothSco();
        } catch (Exception e) {
            // Unregisters the receiver and turns SCO off again, so a failed start leaves nothing
            // behind.
            stopSco();
            return false;
        }
        mAudioManager.setBluetoothScoOn(true);
        // Armed only after SCO was requested; a connected or error broadcast, or stopSco, cancels
        // it.
        mHandler.postDelayed(mTimeoutRunnable, SCO_TIMEOUT_MS);
        return true;
    }

    public void stopSco() {
        // The timeout is removed first, so onScoAudioTimeout cannot fire after stopping.
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mRegistered) {
            mContext.unregisterReceiver(mScoReceiver);
            mRegistered = false;
        }
        if (mAudioManager != null) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    public abstract void onScoAudioConnecting();

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();

    public abstract void onScoAudioError();

    public abstract void onScoAudioTimeout();
}
