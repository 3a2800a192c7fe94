/*
 * One shared listener instance is passed to both request and abandon, so AudioManager can match
 * them. Focus gain calls startPlay on the radio controller, and any focus loss calls pauseAudio.
 */
package com.baidu.navisdk.util.listener;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.navisdk.module.tingphone.control.TingPhoneAudioPlayController;

/** Holds audio focus for the radio: a loss pauses it, a gain resumes that pause. */
public class MediaFocuseChangeListener implements AudioManager.OnAudioFocusChangeListener {
    private static final MediaFocuseChangeListener sInstance = new MediaFocuseChangeListener();

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            TingPhoneAudioPlayController.getInstance().startPlay(2);
        } else if (focusChange < 0) {
            TingPhoneAudioPlayController.getInstance().pauseAudio(2);
        }
    }

    public static void requestAudioFocus(Context context) {
        if (context != null) {
            // Asks for lasting focus on the music stream; a null context does nothing.
            getAudioManager(context).requestAudioFocus(sInstance, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void releaseAudioFocus(Context context) {
        if (context != null) {
            getAudioManager(context).abandonAudioFocus(sInstance);
        }
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
