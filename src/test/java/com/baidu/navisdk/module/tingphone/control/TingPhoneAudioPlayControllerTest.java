package com.baidu.navisdk.module.tingphone.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.setting.BNSettingManager;
import com.baidu.navisdk.module.tingphone.listener.TingPhonePlayReceiver;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Playback as the widget drives it, with the dialogs, focus changes and the notification. */
@RunWith(RobolectricTestRunner.class)
public class TingPhoneAudioPlayControllerTest extends TingPhoneTestBase {
    private final List<String> heard = new ArrayList<>();
    private TingPhoneAudioPlayController ap;

    @Before
    public void setUp() {
        app.getSharedPreferences(BNSettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, false).commit();
        ap = TingPhoneAudioPlayController.getInstance();
        ap.setAudioPlayListener(new TingPhoneAudioPlayController.AudioPlayListener() {
            public void startPrepare(boolean online) {
                heard.add("startPrepare " + online);
            }

            public void stopPrepare(boolean online) {
                heard.add("stopPrepare " + online);
            }

            public void startPlayAnim(TingPhoneAudioInfo info) {
                heard.add("play " + info.getTrackTitle());
            }

            public void pausePlayAnim() {
                heard.add("pause");
            }

            public void playError() {
            }
        });
    }

    private static void tick(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The button's label counts 5 to 1 a second apart, then the dialog closes. */
    private static void countDown(Dialog dialog, int id, String label) {
        for (int s = 5; s >= 1; s--) {
            assertEquals(String.format(label, s), ((Button) dialog.findViewById(id)).getText().toString());
            tick(1000);
        }
        assertFalse(dialog.isShowing());
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x7109);
    }

    @Test
    public void dialogsCountDownAndConfirmIsRememberedAndOnlyAPlayedTrackIsPosted() throws Exception {
        setNetwork(-1);
        ap.startPlay(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        countDown(dialog, R.id.nsdk_tingphone_dialog_first_btn, "知道了(%ds)");
        assertEquals(List.of("pause"), heard);
        TingPhonePostDataController.getInstance().postStatisticData(); // nothing played: nothing sent

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ap.startPlay(0);
        BNaviModuleManager.initTingNotification();
        await(dialog::isShowing);
        countDown(dialog, R.id.nsdk_tingphone_dialog_second_btn, "取消(%ds)");
        assertFalse(ap.isPreparing() || ap.isPlaying());

        heard.clear();
        ap.startPlay(0);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nsdk_tingphone_dialog_first_btn).performClick();
        tick(600);
        TingPhoneAudioInfo first = TingPhoneFileManager.getInstance().getAudioInfoList().get(0);
        assertEquals(List.of("startPrepare true", "stopPrepare true", "play t01"), heard);
        assertEquals("album-t01", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暂停", notification().actions[0].title.toString());

        ap.playNextAudio(0);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(ap.isPreparing());
        assertTrue(first.isAlredyPlay());
        await(() -> server.statistics.getPosted().size() == 1);
        Map<String, String> posted = server.statistics.getPosted().get(0);
        assertEquals(String.valueOf(first.getDataID()), posted.get("track_id"));
        assertEquals("0.5", posted.get("duration"));
        assertEquals("0.5", posted.get("played_secs"));
        assertEquals("0", posted.get("play_type"));
        assertTrue(Long.parseLong(posted.get("started_at")) > 0);

        ap.pauseAudio(0);
        assertEquals("播放", notification().actions[0].title.toString());
        BNaviModuleManager.unInitTingNotification();
        assertEquals(null, notification());
    }

    @Test
    public void focusPausesAreResumedButUserPausesAreNotAndFinishedTracksMakeWay() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ap.startPlay(0);
        await(() -> ap.isPreparing());
        tick(100);
        assertTrue(ap.isPlaying());
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(ap.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(ap.isPlaying());
        ap.pauseAudio(0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(ap.isPlaying());

        List<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
        TingPhoneAudioInfo first = list.get(0);
        TingPhoneAudioInfo second = list.get(1);
        File cached = new File(TingPhoneFileManager.getInstance().getSDCardSecondDirPath(), "t02.mp3");
        Files.write(cached.toPath(), content(2));
        second.setFilePath(cached.getPath());
        second.setAlredyDownload(true);
        ap.startPlay(0);
        heard.clear();
        tick(2100); // the first track ends, the cached second one starts
        assertTrue(first.isAlredyPlay());
        assertEquals(1, TingPhoneAudioPlayController.sPlayIndex);
        assertEquals(List.of("startPrepare false", "stopPrepare false", "play t02"), heard);
        tick(2000);
        assertTrue(second.isAlredyPlay());
        assertFalse(cached.exists());
        assertEquals(2, TingPhoneAudioPlayController.sPlayIndex);

        ap.playNextAudio(0);
        ap.playNextAudio(0); // within 500 ms: ignored
        ShadowLooper.idleMainLooper();
        assertEquals(3, TingPhoneAudioPlayController.sPlayIndex);
        tick(500);
        ap.playNextAudio(0);
        ShadowLooper.idleMainLooper();
        assertEquals(4, TingPhoneAudioPlayController.sPlayIndex);
    }

    @Test
    public void notificationButtonsReachThePlayReceiversHandlers() throws Exception {
        List<Integer> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what));
        TingPhonePlayReceiver.initReceiver(app);
        TingPhonePlayReceiver.registerMessageHandler(handler);
        BNaviModuleManager.updateTingNotification("t", false);
        BNaviModuleManager.initTingNotification();
        notification().actions[0].actionIntent.send();
        notification().actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(204, 201), got);
        TingPhonePlayReceiver.unRegisterMessageHandler(handler);
        TingPhonePlayReceiver.uninitReceiver(app);
    }
}
