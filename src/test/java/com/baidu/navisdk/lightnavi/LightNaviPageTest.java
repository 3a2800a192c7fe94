/*
 * Drives the radio widget on the light-navigation page end to end on a Robolectric device. Each
 * test builds a page in a container, taps its views, and moves the main looper's clock with idle.
 * It then checks tips, icons, the notification, the player singleton and the files the file
 * manager keeps. await and awaitPlaying wait on real server threads, while idle moves device time
 * frame by frame so tip timers, countdowns and slide animations fire in order. Settings, cloud
 * config and cached files are set before open(), and tests that change them reopen the page to see
 * the effect.
 */
package com.baidu.navisdk.lightnavi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The radio on the light-navigation page, with the stub server and Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
public class LightNaviPageTest extends TingPhoneTestBase {
    private FrameLayout container;
    private LightNaviPage page;
    /**
     * Read each time the media info provider runs, so a test that changes it before playback
     * starts, as the weak-network test does with 20000, gets that preparation delay.
     */
    private int prepareMs = 100;
    private HttpServer front;
    /**
     * Atomic because the front server's handler runs on the HTTP server's threads, not on the test
     * thread that reads the count.
     */
    private final AtomicInteger trackRequests = new AtomicInteger();
    /**
     * Volatile because the test thread writes it while a server thread reads it for each request.
     */
    private volatile String frontReply;

    @Before
    public void setUp() throws Exception {
        // Paused, the shadow choreographer runs frame callbacks, and so view animations, only as
        // the main looper's clock is advanced by idle.
        ShadowChoreographer.setPaused(true);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Wi-Fi is active but the Wi-Fi download setting is off; the download tests turn it on
        // before opening the page.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        setting(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, false);
        // Overrides the base class's 2 s tracks with 60 s ones, which the track-end step in the
        // next-track test relies on when it idles 60000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, prepareMs));
    }

    @After
    public void tearDown() {
        // JUnit runs this before the base class's teardown, so the page quits before that teardown
        // waits on list fetches and stops the stub server.
        if (page != null) {
            page.quit();
        }
        if (front != null) {
            // A delay of 0 closes the front server at once.
            front.stop(0);
        }
    }

    /**
     * Puts a server of the test's own in front of the stub server: it counts the track-list
     * requests and answers them with frontReply, or, while that is null, sends them on.
     */
    private void front() throws Exception {
        // Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
        // default.
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/tracks", ex -> {
            trackRequests.incrementAndGet();
            if (frontReply == null) {
                // A 307 redirect sends the client to the stub server with the same path and query;
                // -1 means the reply has no body.
                ex.getResponseHeaders().set("Location", server.getUrl() + ex.getRequestURI());
                ex.sendResponseHeaders(307, -1);
            } else {
                byte[] body = frontReply.getBytes(StandardCharsets.UTF_8);
                // The length passed is the UTF-8 byte count, which can differ from the string's
                // character count.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        front.start();
        // Replaces the stub server's URL that the base class set, so later requests that read this
        // property go through the front server.
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, "http://127.0.0.1:" + front.getAddress().getPort());
    }

    /** A new page as on a fresh start of the app. */
    private void open() throws Exception {
        // Quitting first releases the previous page before a new one is built, as when the app
        // restarts.
        if (page != null) {
            page.quit();
        }
        // These tip flags are static and outlive a page, so they are cleared by reflection;
        // otherwise a tip shown once in an earlier page would stay suppressed.
        for (String flag : new String[] {"sIsFileCntTipsShowed", "sIsFileCntTipsHid", "sIsWeakNetworkTipsShowed"}) {
            field(RGSligthTingPhoneView.class, flag).set(null, false);
        }
        // Removing the old views keeps findViewById from finding an earlier page's widgets.
        container.removeAllViews();
        page = new LightNaviPage(activity, container);
        // Gives the new page 50 ms of device time for the work it posts while starting.
        idle(50);
    }

    /**
     * Writes straight into the settings file and commits synchronously, so the next open() sees
     * the value. Only Boolean and String values fit; any other type fails the String cast.
     */
    private void setting(String key, Object value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(BNSettingManager.PREFS_NAME, 0).edit();
        (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
    }

    /**
     * The widget test shows that a valid cloud config decides visibility over the local setting,
     * and that an invalid one leaves the local setting in charge.
     */
    private void cloud(boolean valid, boolean open) {
        CloudlConfigDataModel.getInstance().isWebDataValid = valid;
        CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen = open;
    }

    /** Lets the device's clock run, a frame at a time so that view animations keep pace. */
    private static void idle(long ms) {
        for (long step; ms > 0; ms -= step) {
            // Steps of at most 16 ms, about one 60 Hz frame; for example idle(50) runs 16, 16, 16
            // and then 2 ms.
            step = Math.min(ms, 16);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
    }

    private static TingPhoneAudioPlayController player() {
        return TingPhoneAudioPlayController.getInstance();
    }

    /** Waits for the track to be prepared and started. */
    private void awaitPlaying() throws Exception {
        // Either state is accepted because the player may still be preparing or may already have
        // started when the server answers. The extra prepareMs lets the shadow player's
        // preparation finish on the device clock before the assertion.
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
        // A right margin of exactly 0 is read as the slid-in layout; any other margin counts as
        // collapsed.
        return ((RelativeLayout.LayoutParams) view(R.id.layout_tingphone).getLayoutParams()).rightMargin == 0;
    }

    private void downloaded(String title, long id) throws Exception {
        // The file is named from the id and title in the SD folder the manager uses, and the info
        // is registered as already downloaded. The page then counts it as cached when it opens.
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
        // Takes the first posted notification, or null when the manager holds none, which the quit
        // test relies on.
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * With two cached files the count tip reads 2, and by 5.5 s it has hidden: a 5 s display plus
     * time for its exit.
     */
    @Test
    public void countTipShowsWithTheWidgetAndHidesAfterFiveSeconds() throws Exception {
        downloaded("a", 1);
        downloaded("b", 2);
        open();
        assertTrue(shown(R.id.layout_tingphone));
        assertEquals("已为您缓存2首音频，点击即可收听", inTip());
        idle(5500);
        assertNull(inTip());
    }

    /**
     * The steps are: local setting off with invalid cloud config hides the widget; valid cloud
     * config with xmly open shows it despite the local setting; local setting on with valid cloud
     * config closed hides it.
     */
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

    /**
     * An empty tip setting suppresses the count tip even with a cached file, and a non-empty one
     * replaces its text.
     */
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

    /**
     * With nothing cached, the first tap plays an online track with play type 0, while a cached
     * track gives 1 in the next-track test. The loading icon shows only until playback starts. The
     * title tip and the notification both carry the track title. The next button has slid in after
     * 700 ms, and the title tip is gone about 5.6 s after playback began.
     */
    @Test
    public void tapPlaysFirstTrackOnlineWithLoadingTitleTipAndNotification() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        assertTrue(shown(R.id.image_tingphone_loading));
        awaitPlaying();
        assertFalse(shown(R.id.image_tingphone_loading));
        assertFalse(shown(R.id.image_tingphone_switch));
        assertNotNull(view(R.id.layout_tingphone_switch).getAnimation());
        assertEquals(0, TingPhonePostDataController.getInstance().getPostDataModel().playType);
        idle(50);
        assertEquals("album-t01", outTip());
        assertEquals("album-t01", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暂停", notification().actions[0].title);
        idle(700);
        assertTrue(expanded());
        idle(4900);
        assertNull(outTip());
    }

    @Test
    public void tapPausesAndResumesFocusResumesOnlyItsPauseTapWhilePreparingCancels() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        awaitPlaying();
        idle(700);
        // The listener from the last audio focus request is called directly to simulate other apps
        // taking or returning focus.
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
        // Focus coming back after a pause the user tapped must not resume playback; only the pause
        // caused by losing focus is resumed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player().isPlaying());
        tap(R.id.layout_tingphone_switch);
        assertTrue(player().isPlaying());
        idle(700);
        tap(R.id.image_tingphone_next);
        assertTrue(player().isPreparing());
        // Tapping the switch while the next track prepares cancels it outright, rather than
        // queueing a pause.
        tap(R.id.layout_tingphone_switch);
        assertFalse(player().isPreparing() || player().isPlaying());
        assertFalse(shown(R.id.image_tingphone_loading));
    }

    /**
     * The cached track plays first, without a loading icon and with play type 1. Moving on from it
     * marks it played and deletes its file. The immediate second next tap is dropped, so the index
     * stays 1, while one made 500 ms later advances to 2. Letting the 60 s track run out marks it
     * played and moves the index to 3.
     */
    @Test
    public void nextOrTrackEndMarksPlayedDeletesCacheAndPlaysNextIgnoringQuickRepeat() throws Exception {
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
        assertEquals("album-t01", outTip());
        idle(500);
        tap(R.id.image_tingphone_next);
        assertEquals(2, TingPhoneAudioPlayController.sPlayIndex);
        awaitPlaying();
        TingPhoneAudioInfo playing = TingPhoneFileManager.getInstance().getAudioInfoList().get(2);
        idle(60000);
        assertTrue(playing.isAlredyPlay());
        assertEquals(3, TingPhoneAudioPlayController.sPlayIndex);
    }

    /**
     * On mobile data each play asks first. The cancel button counts down from 5 s and closes the
     * dialog without playing. Once confirmed, next does not ask again. With no network, next stops
     * playback and shows a notice whose button also counts down 5 s.
     */
    @Test
    public void mobileDataAsksUntilConfirmedAndNoNetworkDialogCountsDown() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        open();
        tap(R.id.layout_tingphone_switch);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        open(); // quit while the dialog asks: it closes, and the next navigation asks again
        assertFalse(first.isShowing());
        tap(R.id.layout_tingphone_switch);
        await(() -> ShadowDialog.getLatestDialog() != first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(R.id.nsdk_tingphone_dialog_second_btn);
        assertEquals("取消(5s)", cancel.getText().toString());
        idle(1000);
        assertEquals("取消(4s)", cancel.getText().toString());
        idle(4000);
        assertFalse(dialog.isShowing());
        assertFalse(player().isPreparing() || player().isPlaying());
        tap(R.id.layout_tingphone_switch);
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.nsdk_tingphone_dialog_first_btn).performClick();
        awaitPlaying();
        idle(700);
        tap(R.id.image_tingphone_next);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitPlaying();
        idle(700);
        // -1 makes setNetwork clear the active network, so there is none.
        setNetwork(-1);
        tap(R.id.image_tingphone_next);
        assertFalse(player().isPlaying());
        dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.nsdk_tingphone_dialog_first_btn);
        assertTrue(dialog.isShowing());
        assertEquals("知道了(5s)", ok.getText().toString());
        idle(5000);
        assertFalse(dialog.isShowing());
    }

    /**
     * Within the first download's hold, track 1 is cancelled and track 2's file is removed from
     * the server, so neither is kept. Tracks 3 to 12 make up the ten files. Persisting and
     * reloading through a new file manager drops the played track but keeps the first data id,
     * download flags, positions and bytes of the others.
     */
    @Test
    public void wifiBackWithValidCloudConfigDownloadsTenDropsFailuresAndKeepsStateForTheNextStart() throws Exception {
        cloud(true, true);
        setting(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, true);
        open();
        List<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
        onFirstDownload(() -> {
            TingPhoneDownloadController.getInstance().cancelDownloadOneAudio(list.get(0)); // result -3
            new File(folder, "t02.mp3").delete(); // result other (404)
        });
        awaitTenFilesAndQuiet();
        TingPhoneFileManager fm = TingPhoneFileManager.getInstance();
        assertFalse(fm.isFileExists(list.get(0)));
        assertFalse(fm.isFileExists(list.get(1)));
        assertEquals(12, list.size()); // the next page was fetched at the list's end
        TingPhoneAudioInfo third = list.get(2);
        assertArrayEquals(content(3), read(third));
        assertEquals(20000, third.getDownloadPos());

        third.setAlredyPlay(true);
        fm.writeAudioInfoToFile();
        // A new instance, not getInstance(), reads the saved state back as a fresh start of the
        // app would.
        TingPhoneFileManager restarted = new TingPhoneFileManager();
        assertEquals(fm.getFirstDataIDFromMap(), restarted.getFirstDataIDFromMap());
        List<TingPhoneAudioInfo> kept = restarted.getAudioInfoList();
        assertEquals(11, kept.size()); // the played track is not kept
        TingPhoneAudioInfo fourth = kept.get(2);
        assertEquals(list.get(3).getDataID(), fourth.getDataID());
        assertTrue(fourth.isAlredyDownload());
        assertEquals(20000, fourth.getDownloadPos());
        assertArrayEquals(content(4), read(fourth));
    }

    @Test
    public void shortListIsDownloadedWithoutFurtherListRequests() throws Exception {
        // Leaves only t01 to t03 on the server, so the track list holds three tracks.
        for (int i = 4; i <= 12; i++) {
            new File(folder, String.format("t%02d.mp3", i)).delete();
        }
        front();
        cloud(true, true);
        setting(BNSettingManager.KEY_XMLY_WIFI_DOWNLOAD, true);
        open();
        // The connectivity broadcast is what lets the download start for this page.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        List<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
        await(() -> list.size() == 3 && list.stream().allMatch(i -> i.isAlredyDownload()) && !isGettingTrackList());
        // The count is taken once everything is quiet; half a second of real and device time later
        // it must not have grown, so a list shorter than a page triggers no further list requests.
        int requests = trackRequests.get();
        Thread.sleep(500);
        idle(500);
        assertEquals(requests, trackRequests.get());
        assertEquals(3, TingPhoneFileManager.getInstance().getAudioFileCnt());
    }

    /**
     * With a 20 s preparation, the weak-network tip appears after 10 s of loading and is gone 3.5
     * s later. A second load in the same navigation, after pausing and tapping again, shows no
     * tip.
     */
    @Test
    public void weakNetworkTipOncePerNavigation() throws Exception {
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
    public void downloadErrorTipOncePerQuietWindowThenHiddenWithoutWeakTipAlsoForAnErrorEmptyOrUnreadableList() throws Exception {
        // Points the SDK at an address where the track-list request fails, as the error tip then
        // shows.
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        open();
        View tips = view(R.id.layout_tingphone_in_status_tips);
        tap(R.id.layout_tingphone_switch);
        await(() -> shown(R.id.image_tingphone_switch));
        idle(20);
        assertEquals("音频获取失败，请稍后重试", inTip());
        assertFalse(shown(R.id.image_tingphone_loading));
        idle(1000);
        // A second failure 1 s later, inside the quiet window, must not bring the tip in again,
        // which is checked by the tip having no animation.
        tap(R.id.layout_tingphone_switch);
        await(() -> !isGettingTrackList());
        idle(50);
        assertNull(tips.getAnimation());
        idle(3500); // the quiet window ends 3 s after the last error
        assertNull(inTip());
        idle(6600); // 10 s after the taps: nothing is loading, so no weak-network tip
        assertNull(inTip());
        front();
        // Three replies the front server returns in turn: an error code, an empty track list and a
        // body that is not JSON; each must end as a failed fetch. The 3.5 s idle after each lets
        // the quiet window close so the next tip can show.
        for (String reply : new String[] {"{\"error_no\":1,\"error_desc\":\"bad\"}", "{\"tracks\":[]}", "busy"}) {
            frontReply = reply;
            tap(R.id.layout_tingphone_switch);
            await(() -> inTip() != null);
            assertEquals("音频获取失败，请稍后重试", inTip());
            assertTrue(shown(R.id.image_tingphone_switch));
            assertFalse(shown(R.id.image_tingphone_loading));
            idle(3500);
        }
    }

    /**
     * One cached track plays, so next needs the online list; that fetch fails, and the expanded
     * next button slides back out, leaving the play icon.
     */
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

    /**
     * After 3 s of play, pausing the page stops the switch animation and hides the title tip, and
     * resuming brings the animation back. Quitting stops playback, removes the notification and
     * saves a play position of at least 3000 ms. It also posts one statistics record for that
     * track with play type 0, at least 3 s played, and a duration equal to the played seconds.
     */
    @Test
    public void pauseStopsAnimsResumeShowsStateQuitSavesAndPosts() throws Exception {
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
        // Cleared so tearDown does not quit the page a second time.
        page = null;
        assertFalse(player().isPlaying());
        assertNull(notification());
        assertTrue(new TingPhoneFileManager().getAudioInfoList().get(0).getPlayPos() >= 3000);
        await(() -> server.statistics.getPosted().size() == 1);
        Map<String, String> posted = server.statistics.getPosted().get(0);
        assertEquals(String.valueOf(id), posted.get("track_id"));
        assertEquals("0", posted.get("play_type"));
        assertTrue(Double.parseDouble(posted.get("played_secs")) >= 3);
        assertEquals(posted.get("played_secs"), posted.get("duration"));
        assertTrue(Long.parseLong(posted.get("started_at")) > 0);
    }

    /**
     * The first notification action toggles pause and relabels itself, and the second plays the
     * next track, moving the index to 1.
     */
    @Test
    public void notificationButtonsPauseAndPlayNext() throws Exception {
        open();
        tap(R.id.layout_tingphone_switch);
        awaitPlaying();
        idle(700);
        notification().actions[0].actionIntent.send();
        idle(50);
        assertFalse(player().isPlaying());
        assertEquals("播放", notification().actions[0].title);
        idle(700);
        notification().actions[1].actionIntent.send();
        idle(50);
        assertEquals(1, TingPhoneAudioPlayController.sPlayIndex);
        awaitPlaying();
    }
}
