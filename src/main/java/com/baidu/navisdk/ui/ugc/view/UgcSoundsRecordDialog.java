/*
 * Records microphone audio to an AMR file in the app cache from the moment the dialog starts until
 * its button is tapped or the dialog stops. onStart builds and starts a MediaRecorder and notes
 * the start time. The button works out the elapsed whole seconds, stops the recorder through
 * stopRecord and hands the seconds, the path and the stop result to the callback. onStop also
 * calls stopRecord, so a dialog closed any other way still releases the recorder. sShowing holds
 * the last started dialog, so the static stopRecordAndDismiss can reach it.
 */
package com.baidu.navisdk.ui.ugc.view;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import com.baidu.navisdk.R;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;

import java.io.File;

/** Records a voice note while shown; its button ends the note and reports its length. */
public class UgcSoundsRecordDialog extends Dialog {
    private static final String TAG = "UgcSoundsRecordDialog";
    /** The voice note's file; set when a dialog is made. */
    public static String SOUNDS_TEMP_FILE_PATH = null;
    private static UgcSoundsRecordDialog sShowing = null;
    private MediaRecorder mRecorder = null;
    private long mStartTime = 0;
    private onUgcSoundsRecordCallback mCallback = null;

    public interface onUgcSoundsRecordCallback {
        void onRecordFinish(int recordTime, String filePath, boolean isSucess);
    }

    public UgcSoundsRecordDialog(Activity activity) {
        super(activity);
        // The path is static and every new dialog overwrites it with the same cache file name, so
        // each recording replaces the one before.
        SOUNDS_TEMP_FILE_PATH = new File(activity.getCacheDir(), "ugc_sounds.amr").getAbsolutePath();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(JarUtils.inflate(activity, R.layout.nsdk_layout_ugc_sounds_record_dialog, null));
        findViewById(R.id.ugc_sounds_record_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken before stopRecord and truncated to whole seconds, e.g. 2999 ms gives 2.
                int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
                // False when no recorder was running, e.g. when onStart failed to start it or it
                // was already stopped.
                boolean recorded = stopRecord();
                if (mCallback != null) {
                    mCallback.onRecordFinish(seconds, SOUNDS_TEMP_FILE_PATH, recorded);
                }
            }
        });
    }

    public void setOnUgcSoundsRecordCallback(onUgcSoundsRecordCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sShowing = this;
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start; out of order it throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(SOUNDS_TEMP_FILE_PATH);
            mRecorder.prepare();
            mRecorder.start();
            // Set only after start succeeds, so the timing counts from when recording actually
            // began.
            mStartTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot record: " + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** A dialog closed without its button drops the note. */
    @Override
    protected void onStop() {
        stopRecord();
        // Cleared only if this dialog is still the one recorded, so a newer dialog's reference is
        // kept.
        if (sShowing == this) {
            sShowing = null;
        }
        super.onStop();
    }

    /** Stops the recorder; true when a note was being recorded. */
    private boolean stopRecord() {
        if (mRecorder == null) {
            return false;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when stopped
            // right after start; catching it lets release still run.
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "stop: " + e);
        }
        mRecorder.release();
        mRecorder = null;
        // True whenever a recorder existed, whether or not stop itself succeeded.
        return true;
    }

    /** Stops the recorder of the dialog that is shown, if any, and closes it. */
    public static void stopRecordAndDismiss() {
        if (sShowing != null) {
            // dismiss leads to onStop, which is what stops and releases the recorder.
            sShowing.dismiss();
        }
    }
}
