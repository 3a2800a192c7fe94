package com.baidu.navisdk.lightnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.setting.BNSettingManager;
import com.baidu.navisdk.lightnavi.view.RGSligthTingPhoneView;
import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.control.TingPhoneAudioPlayController;
import com.baidu.navisdk.module.tingphone.control.TingPhoneDownloadController;
import com.baidu.navisdk.module.tingphone.control.TingPhoneFileManager;
import com.baidu.navisdk.module.tingphone.control.TingPhonePostDataController;
import com.baidu.navisdk.module.tingphone.control.TingPhoneTestBase;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.ui.util.ForbidDaulClickUtils;
import com.baidu.navisdk.util.common.MediaPlayerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** J2-J9 from the light-navigation page, with the stub server and Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
public class LightNaviPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Activity activity;
    private FrameLayout container;
    private LightNaviPage page;
    private int prepareMs = 100;

    @Before
    public void setUp() throws Exception {
        resetControllers();
        File files = tmp.newFolder("电台");
        for (int i = 0; i < 10; i++) {
            Files.write(new File(files, "t" + i + ".mp3").toPath(), new byte[2048]);
        }
        server = new StubServer(files, 0);
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, server.getUrl());
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BNaviModuleManager.init(activity, "");
        container = new FrameLayout(activity);
        activity.setContentView(container);
        network(ConnectivityManager.TYPE_WIFI);
        setting(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, false);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, prepareMs));
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            page.quit();
        }
        TingPhoneDownloadController.getInstance().dipose();
        server.stop();
        resetControllers();
    }

    /** The controllers are process-wide: each test starts them anew. */
    private static void resetControllers() throws Exception {
        for (Class<?> c : new Class<?>[] {TingPhoneAudioPlayController.class, TingPhoneDownloadController.class,
                TingPhoneFileManager.class, MediaPlayerUtil.class}) {
            set(c, "sInstance", null);
        }
        TingPhoneAudioPlayController.sPlayIndex = 0;
        TingPhoneDownloadController.sDownloadIndex = 0;
        TingPhoneDownloadController.sDownloadPage = 1;
        set(TingPhoneDownloadController.class, "isGettingTrackList", false);
        set(TingPhoneDownloadController.class, "hasCheckedUpdate", false);
        set(ForbidDaulClickUtils.class, "sLastClickTime", 0L);
        CloudlConfigDataModel.getInstance().isWebDataValid = false;
        TingPhonePostDataController.getInstance().getPostDataModel().clear();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        TingPhoneTestBase.field(c, name).set(null, value);
    }

    /** A new page as on a fresh start of the app. */
    private void open() throws Exception {
        if (page != null) {
            page.quit();
        }
        for (String flag : new String[] {"sIsFileCntTipsShowed", "sIsFileCntTipsHid", "sIsWeakNetworkTipsShowed"}) {
            set(RGSligthTingPhoneView.class, flag, false);
        }
        container.removeAllViews();
        page = new LightNaviPage(activity, container);
        idle(50);
    }

    private void setting(String key, Object value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(BNSettingManager.PREFS_NAME, 0).edit();
        (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
    }

    private void cloud(boolean valid, boolean open) {
        CloudlConfigDataModel.getInstance().isWebDataValid = valid;
        CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen = open;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private interface Cond {
        boolean ok() throws Exception;
    }

    /** Waits for the servers' answers, letting the device's clock run 1 ms per turn. */
    private static void await(Cond cond) throws Exception {
        for (int i = 0; i < 500 && !cond.ok(); i++) {
            Thread.sleep(10);
            idle(1);
        }
        assertTrue(cond.ok());
    }

    /** Lets the device's clock run, a frame at a time so that view animations keep pace. */
    private static void idle(long ms) {
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 16);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
    }

    private static TingPhoneAudioPlayController player() {
        return TingPhoneAudioPlayController.getInstance();
    }

    /** Waits for the track to be prepared and started. */
    private void awaitPlaying() throws Exception {
        await(() -> player().isPreparing() || player().isPlaying());
        idle(prepareMs);
        assertTrue(player().isPlaying());
    }

    private View view(int id) {
        return container.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle(50);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The text of a tip (by its layout's id) while it shows, else null. */
    private String tip(int layoutId, int textId) {
        return shown(layoutId) ? ((TextView) view(textId)).getText().toString() : null;
    }

    private String inTip() {
        return tip(R.id.layout_tingphone_in_status_tips, R.id.text_tingphone_in_status_tips);
    }

    private String outTip() {
        return tip(R.id.layout_tingphone_out_status_tips, R.id.text_tingphone_out_status_tips);
    }

    /** Whether the next button has slid in. */
    private boolean expanded() {
        return ((RelativeLayout.LayoutParams) view(R.id.layout_tingphone).getLayoutParams()).rightMargin == 0;
    }

    private void downloaded(String title, long id) throws Exception {
        File file = new File(TingPhoneFileManager.getInstance().getSDCardSecondDirPath(), id + "-" + title);
        Files.write(file.toPath(), new byte[16]);
        TingPhoneAudioInfo info = new TingPhoneAudioInfo();
        info.setDataID(id);
        info.setTrackTitle(title);
        info.setAlredyDownload(true);
        info.setFilePath(file.getPath());
        TingPhoneFileManager.getInstance().addAudioInfoList(info);
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void j2CountTipShowsWithTheWidgetAndHidesAfterFiveSeconds() throws Exception {
        downloaded("a", 1);
        downloaded("b", 2);
        open();
        assertTrue(shown(R.id.layout_tingphone));
        assertEquals("已为您缓存2首音频，点击即可收听", inTip());
        idle(5500);
        assertNull(inTip());
    }

    @Test
    public void widgetFollowsValidCloudConfigElseLocalSetting() throws Exception {
        setting(BNSettingManager.KEY_XMLY_IS_OPEN, false);
        open();
        assertFalse(shown(R.id.layout_tingphone));
        cloud(true, true);
        open();
        assertTrue(shown(R.id.layout_tingphone));
        setting(BNSettingManager.KEY_XMLY_IS_OPEN, true);
        cloud(true, false);
        open();
        assertFalse(shown(R.id.layout_tingphone));
    }

    @Test
    public void countTipTakesSettingTextNoneWhenEmptyAndHidesOnFirstTap() throws Exception {
        downloaded("a", 1);
        setting(BNSettingManager.KEY_XMLY_SWITCH_TIPS, "");
        open();
        assertNull(inTip());
        setting(BNSettingManager.KEY_XMLY_SWITCH_TIPS, "去听听");
        open();
        assertEquals("去听听", inTip());
        tap(R.id.layout_tingphone_switch);
        idle(500);
        assertNull(inTip());
    }

    @Test
    public void j3TapPlaysFirstTrackOnlineWithLoadingTitleTipAndNotification() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        assertTrue(shown(R.id.image_tingphone_loading));
        awaitPlaying();
        assertFalse(shown(R.id.image_tingphone_loading));
        assertFalse(shown(R.id.image_tingphone_switch));
        assertNotNull(view(R.id.layout_tingphone_switch).getAnimation());
        assertEquals(0, TingPhonePostDataController.getInstance().getPostDataModel().playType);
        idle(50);
        assertEquals("电台-t0", outTip());
        assertEquals("电台-t0", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暂停", notification().actions[0].title);
        idle(700);
        assertTrue(expanded());
        idle(4900);
        assertNull(outTip());
    }

    @Test
    public void j4TapPausesAndResumesFocusResumesOnlyItsPauseTapWhilePreparingCancels() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        awaitPlaying();
        idle(700);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        idle(700);
        tap(R.id.layout_tingphone_switch);
        assertFalse(player().isPlaying());
        assertEquals("播放", notification().actions[0].title);
        idle(700);
        assertTrue(shown(R.id.image_tingphone_switch));
        assertFalse(expanded());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player().isPlaying());
        tap(R.id.layout_tingphone_switch);
        assertTrue(player().isPlaying());
        idle(700);
        tap(R.id.image_tingphone_next);
        assertTrue(player().isPreparing());
        tap(R.id.layout_tingphone_switch);
        assertFalse(player().isPreparing() || player().isPlaying());
        assertFalse(shown(R.id.image_tingphone_loading));
    }

    @Test
    public void j5NextMarksPlayedDeletesCacheAndPlaysNextIgnoringQuickRepeat() throws Exception {
        downloaded("a", 1);
        TingPhoneAudioInfo cached = TingPhoneFileManager.getInstance().getAudioInfoList().get(0);
        open();
        tap(R.id.layout_tingphone_switch);
        assertFalse(shown(R.id.image_tingphone_loading));
        awaitPlaying();
        assertEquals(1, TingPhonePostDataController.getInstance().getPostDataModel().playType);
        idle(50);
        assertEquals("a", outTip());
        idle(700);
        tap(R.id.image_tingphone_next);
        assertTrue(cached.isAlredyPlay());
        assertFalse(new File(cached.getFilePath()).exists());
        awaitPlaying();
        tap(R.id.image_tingphone_next);
        assertEquals(1, TingPhoneAudioPlayController.sPlayIndex);
        assertEquals("电台-t0", outTip());
    }

    @Test
    public void j6MobileDataAsksOnceAndNoNetworkDialogCountsDown() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        open();
        tap(R.id.layout_tingphone_switch);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        open(); // quit while the dialog asks: the next navigation asks again
        tap(R.id.layout_tingphone_switch);
        await(() -> ShadowDialog.getLatestDialog() != first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(R.id.nsdk_tingphone_dialog_second_btn);
        assertEquals("取消(5s)", cancel.getText().toString());
        idle(1000);
        assertEquals("取消(4s)", cancel.getText().toString());
        dialog.findViewById(R.id.nsdk_tingphone_dialog_first_btn).performClick();
        awaitPlaying();
        idle(700);
        tap(R.id.image_tingphone_next);
        assertFalse(dialog.isShowing());
        awaitPlaying();
        idle(700);
        network(-1);
        tap(R.id.image_tingphone_next);
        assertFalse(player().isPlaying());
        TextView ok = dialog.findViewById(R.id.nsdk_tingphone_dialog_first_btn);
        assertTrue(dialog.isShowing());
        assertEquals("知道了(5s)", ok.getText().toString());
        idle(5000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j7WifiBackWithValidCloudConfigChecksListAndDownloads() throws Exception {
        cloud(true, true);
        setting(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, true);
        open();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> TingPhoneFileManager.getInstance().getAudioFileCnt() == 10
                && TingPhoneFileManager.getInstance().getAudioInfoList().stream().allMatch(i -> i.isAlredyDownload()));
        List<TingPhoneAudioInfo> saved = new TingPhoneFileManager().getAudioInfoList();
        assertEquals(10, saved.size());
        assertEquals(2048, new File(saved.get(9).getFilePath()).length());
    }

    @Test
    public void j8WeakNetworkTipOncePerNavigation() throws Exception {
        prepareMs = 20000;
        open();
        tap(R.id.layout_tingphone_switch);
        await(() -> player().isPreparing());
        idle(10050);
        assertEquals("当前网络较差，音频加载较慢", inTip());
        idle(3500);
        assertNull(inTip());
        tap(R.id.layout_tingphone_switch);
        tap(R.id.layout_tingphone_switch);
        assertTrue(player().isPreparing());
        idle(10000);
        assertNull(inTip());
    }

    @Test
    public void downloadErrorTipOncePerThreeSecondWindow() throws Exception {
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        open();
        View tips = view(R.id.layout_tingphone_in_status_tips);
        tap(R.id.layout_tingphone_switch);
        await(() -> shown(R.id.image_tingphone_switch));
        idle(20);
        assertEquals("音频获取失败，请稍后重试", inTip());
        idle(1000);
        tap(R.id.layout_tingphone_switch);
        await(() -> !TingPhoneTestBase.field(TingPhoneDownloadController.class, "isGettingTrackList").getBoolean(null));
        idle(50);
        assertNull(tips.getAnimation());
        idle(3000);
        tap(R.id.layout_tingphone_switch);
        await(() -> tips.getAnimation() != null);
    }

    @Test
    public void listErrorWhileExpandedSlidesNextButtonOut() throws Exception {
        downloaded("a", 1);
        open();
        tap(R.id.layout_tingphone_switch);
        awaitPlaying();
        idle(700);
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        tap(R.id.image_tingphone_next);
        await(() -> shown(R.id.image_tingphone_switch));
        idle(700);
        assertEquals("音频获取失败，请稍后重试", inTip());
        assertFalse(expanded());
        assertTrue(shown(R.id.image_tingphone_switch));
    }

    @Test
    public void j9PauseStopsAnimsResumeShowsStateQuitSavesAndPosts() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        awaitPlaying();
        idle(3000);
        page.onPause();
        assertNull(view(R.id.layout_tingphone_switch).getAnimation());
        assertNull(outTip());
        page.onResume();
        assertNotNull(view(R.id.layout_tingphone_switch).getAnimation());
        assertFalse(shown(R.id.image_tingphone_switch));
        long id = TingPhoneFileManager.getInstance().getAudioInfoList().get(0).getDataID();
        page.quit();
        page = null;
        assertFalse(player().isPlaying());
        assertNull(notification());
        assertTrue(new TingPhoneFileManager().getAudioInfoList().get(0).getPlayPos() >= 3000);
        await(() -> server.statistics.getPosted().size() == 1);
        Map<String, String> posted = server.statistics.getPosted().get(0);
        assertEquals(String.valueOf(id), posted.get("track_id"));
        assertEquals("0", posted.get("play_type"));
        assertTrue(Double.parseDouble(posted.get("played_secs")) >= 3);
    }
}
