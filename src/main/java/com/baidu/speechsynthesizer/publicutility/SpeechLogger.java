/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {
    private static final String TAG = "SpeechSynthesizer";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }
}
