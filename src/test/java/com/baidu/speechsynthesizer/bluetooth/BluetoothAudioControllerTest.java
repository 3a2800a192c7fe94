/*
 * Robolectric tests of BluetoothAudioController, driving it with faked SCO availability and SCO
 * state broadcasts. startBluetoothSco returns 0 and turns SCO on when SCO is available off call;
 * otherwise it returns 2010 and no listener callback is heard. Connected and disconnected states
 * reach the listener until stopBluetoothSco. With no connection within ten seconds of looper time,
 * a timeout is heard, while an error state ends the attempt silently.
 */
package com.baidu.speechsynthesizer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.baidu.speechsynthesizer.BluetoothAudioListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAudioControllerTest {
    /**
     * Listener callbacks in arrival order, compared as whole lists.
     */
    private final List<String> heard = new ArrayList<>();
    private Application app;
    private AudioManager audioManager;
    private BluetoothAudioController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
        controller = new BluetoothAudioController(app, new BluetoothAudioListener() {
            public void onBluetoothAudioConnected() { heard.add("connected"); }
            public void onBluetoothAudioDisconnected() { heard.add("disconnected"); }
            public void onBluetoothAudioTimeout() { heard.add("timeout"); }
        });
    }

    /**
     * Sends the broadcast and idles the main looper, so the controller's receiver has run before
     * the next assertion.
     */
    private void scoState(int state) {
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scoStartsAndListenerHearsConnectedThenDisconnected() {
        assertEquals(0, controller.startBluetoothSco());
        assertTrue(audioManager.isBluetoothScoOn());
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        // Idling ten seconds after a connection shows that no timeout follows a connected start.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of("connected", "disconnected"), heard);

        controller.stopBluetoothSco();
        assertFalse(audioManager.isBluetoothScoOn());
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // After stopBluetoothSco, a connected broadcast is no longer heard.
        assertEquals(2, heard.size());
    }

    @Test
    public void noConnectionInTimeGivesTimeoutAndErrorStateGivesNone() {
        controller.startBluetoothSco();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of("timeout"), heard);

        heard.clear();
        controller.startBluetoothSco();
        // The error state gives neither a disconnect nor a later timeout.
        scoState(AudioManager.SCO_AUDIO_STATE_ERROR);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void scoUnavailableReturns2010() {
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(false);
        assertEquals(2010, controller.startBluetoothSco());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(heard.isEmpty());
    }
}
