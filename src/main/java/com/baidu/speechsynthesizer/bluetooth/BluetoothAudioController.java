/*
 * Bridges Bluetooth SCO audio routing to a caller's listener. The controller owns one monitor
 * built on the application context and starts and stops SCO through it. The monitor's connected,
 * disconnected and timeout callbacks are relayed to the listener, while connecting and error
 * events are ignored.
 */
package com.baidu.speechsynthesizer.bluetooth;

import android.content.Context;

import com.baidu.speechsynthesizer.BluetoothAudioListener;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

public class BluetoothAudioController {

    private BluetoothAudioListener listener;
    private Context appContext;
    private ScoStateListener scoMonitor;

    public BluetoothAudioController(Context context, BluetoothAudioListener audioListener) {
        // Only the application context is kept, so the monitor is not tied to a shorter-lived
        // context passed in by the caller.
        appContext = context.getApplicationContext();
        scoMonitor = new ScoStateListener(appContext);
        // A null listener is accepted; each relayed callback checks for it and then does nothing.
        listener = audioListener;
    }

    // Returns 0 on success, 2010 if SCO could not be started.
    public int startBluetoothSco() {
        int errorCode = 0;
        // The return code reflects only whether the start request succeeded; the actual connection
        // outcome arrives later through the callbacks.
        if (!scoMonitor.startSco()) {
            errorCode = 2010;
            SpeechLogger.logD("bluetooth sco start failed");
        } else {
            SpeechLogger.logD("bluetooth sco start succeed");
        }
        return errorCode;
    }

    public void stopBluetoothSco() {
        scoMonitor.stopSco();
    }

    /**
     * An inner class, so its callbacks can read the controller's listener field directly.
     */
    private class ScoStateListener extends BluetoothScoMonitor {

        public ScoStateListener(Context context) {
            super(context);
        }

        @Override
        public void onScoAudioConnecting() {

        }

        @Override
        public void onScoAudioError() {

        }

        @Override
        public void onScoAudioDisconnected() {
            // The log line sits inside the null check, so no event is logged when there is no
            // listener.
            if (listener != null) {
                listener.onBluetoothAudioDisconnected();
                SpeechLogger.logD("onBluetoothAudioDisconnected");
            }
        }

        @Override
        public void onScoAudioConnected() {
            if (listener != null) {
                listener.onBluetoothAudioConnected();
                SpeechLogger.logD("onBluetoothAudioConnected");
            }
        }

        @Override
        public void onScoAudioTimeout() {
            if (listener != null) {
                listener.onBluetoothAudioTimeout();
                SpeechLogger.logD("onBluetoothAudioTimeout");
            }
        }
    }
}
