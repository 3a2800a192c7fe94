/*
 * A single shared instance holds one MediaPlayer, its path and a preparing flag. playAudio either
 * resumes the same prepared path or releases and builds a new player, whose listeners drive the
 * callback. mPosRunnable on a main-looper handler reports the position each second while playing.
 * release clears the player, path, flag and pending reports, and both fail and cancelPlayAudio end
 * with it. mCallback is replaced on every playAudio call and is used by resume, pause and the
 * periodic reports.
 */
package com.baidu.navisdk.util.common;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio file or URL at a time on the main looper. A play of the paused path resumes it;
 * any other path is prepared from the given position. While playing, the position is reported
 * every second.
 */
public class MediaPlayerUtil {
    public static final String TAG = MediaPlayerUtil.class.getSimpleName();

    private static final long POS_INTERVAL_MS = 1000;

    private static MediaPlayerUtil sInstance;

    public interface PlayCallback {
        void startPrepare();

        void stopPrepare();

        void startPlayFirstTime();

        void startPlay();

        void responsePlayPos(int pos);

        void responsePlayError();

        void responsePlayComplete();
    }

    private MediaPlayer mPlayer = null;
    private String mPath = null;
    private PlayCallback mCallback = null;
    private boolean mIsPreparing = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPosRunnable = new Runnable() {
        @Override
        public void run() {
            // When not playing, the runnable is not posted again, so the reports stop after a
            // pause or completion.
            if (isPlaying()) {
                mCallback.responsePlayPos(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, POS_INTERVAL_MS);
            }
        }
    };

    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    /**
     * @param isAsync prepare in the background (for URLs) rather than at once
     */
    public void playAudio(String path, final int posMs, boolean isAsync, final PlayCallback callback) {
        // Set first so that even the resume path sends startPlay and position reports to the
        // latest caller.
        mCallback = callback;
        // Resumes only when the same path is already prepared. A path that is still preparing is
        // torn down and prepared again.
        if (mPlayer != null && !mIsPreparing && path.equals(mPath)) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                onStarted();
            }
            return;
        }
        // Drops the old player and any pending position report before a new path takes over.
        release();
        mPath = path;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPreparing = false;
                callback.stopPrepare();
                // A position of 0 or less starts from the beginning; 30000 seeks to 30 s.
                if (posMs > 0) {
                    mp.seekTo(posMs);
                }
                mp.start();
                callback.startPlayFirstTime();
                onStarted();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Kept until cancelled, so the cancel still reports where it stopped.
                mHandler.removeCallbacks(mPosRunnable);
                callback.responsePlayComplete();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(callback, "onError what = " + what + " extra = " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(path);
            // Set before preparing so that a failure during preparation still pairs startPrepare
            // with stopPrepare; onPrepared clears it.
            mIsPreparing = true;
            callback.startPrepare();
            if (isAsync) {
                mPlayer.prepareAsync();
            } else {
                mPlayer.prepare();
            }
        } catch (Exception e) {
            fail(callback, "playAudio " + e);
        }
    }

    private void fail(PlayCallback callback, String msg) {
        LogUtil.e(TAG, msg);
        // stopPrepare is sent only when a startPrepare is still open.
        if (mIsPreparing) {
            callback.stopPrepare();
        }
        release();
        // The error is reported after release, so a callback that starts new playback finds a
        // clear state.
        callback.responsePlayError();
    }

    private void onStarted() {
        mCallback.startPlay();
        // Any pending report is removed before posting, so a resume does not run two chains that
        // would double the reports.
        mHandler.removeCallbacks(mPosRunnable);
        mHandler.postDelayed(mPosRunnable, POS_INTERVAL_MS);
    }

    /** Stops and reports where it stopped (or that preparing ended) to the callback. */
    public void cancelPlayAudio(PlayCallback callback) {
        if (mPlayer == null) {
            return;
        }
        // While preparing there is no playback position, so only the end of preparing is reported.
        if (mIsPreparing) {
            callback.stopPrepare();
        } else {
            callback.responsePlayPos(mPlayer.getCurrentPosition());
        }
        release();
    }

    public void pauseAudio() {
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mPosRunnable);
            mCallback.responsePlayPos(mPlayer.getCurrentPosition());
        }
    }

    public boolean isPlaying() {
        // Stays false during preparation even though a player object exists.
        return mPlayer != null && !mIsPreparing && mPlayer.isPlaying();
    }

    public boolean isPreparing() {
        return mIsPreparing;
    }

    private void release() {
        mHandler.removeCallbacks(mPosRunnable);
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mPath = null;
        mIsPreparing = false;
    }
}
