/*
 * Shared fixture for the radio tests. Before each test it writes twelve distinct files to a
 * temporary folder, serves them from the stub server, points the SDK at it and builds a host
 * Activity. It also clears the radio's singletons and static indexes by reflection and turns cloud
 * config off. setNetwork switches the network and broadcasts the change. await alternates short
 * real sleeps with 1 ms of device time, so server threads and main-looper work both move forward.
 * After each test it waits out any list fetch, disposes the download controller and stops the
 * server.
 */
package com.baidu.navisdk.module.tingphone.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.ui.util.ForbidDaulClickUtils;
import com.baidu.navisdk.util.common.MediaPlayerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A host Activity handed to the SDK, the stub server on a free port serving twelve small audio
 * files (t01.mp3 to t12.mp3, 20000 bytes each), 400 MB free, tracks 2 s long, and the radio's
 * singletons fresh for each test.
 */
public abstract class TingPhoneTestBase {
    /**
     * Gives each test its own folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File folder;
    protected StubServer server;
    protected Application app;
    protected Activity activity;

    @Before
    public void setUpRadio() throws Exception {
        folder = tmp.newFolder("album");
        for (int i = 1; i <= 12; i++) {
            Files.write(new File(folder, String.format("t%02d.mp3", i)).toPath(), content(i));
        }
        server = new StubServer(folder, 0);
        // Subclasses can later replace this property to route requests elsewhere.
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BNaviModuleManager.init(activity, "");
        app = RuntimeEnvironment.getApplication();
        // The shadow's blocks are 4096 bytes, so 100000 total, free and available blocks give
        // about 409.6 MB, the 400 MB the class comment mentions.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 100));
        // Static singletons and fields survive from one test to the next in the same JVM, so each
        // is cleared here; getInstance then builds fresh objects for this test.
        reset(TingPhoneAudioPlayController.class, "sInstance", null);
        reset(TingPhoneDownloadController.class, "sInstance", null);
        reset(TingPhoneDownloadController.class, "isGettingTrackList", false);
        reset(TingPhoneDownloadController.class, "hasCheckedUpdate", false);
        reset(TingPhoneFileManager.class, "sInstance", null);
        reset(MediaPlayerUtil.class, "sInstance", null);
        reset(ForbidDaulClickUtils.class, "sLastClickTime", 0L);
        // Play and download indexes start at 0, while page numbering starts at 1.
        TingPhoneAudioPlayController.sPlayIndex = 0;
        TingPhoneDownloadController.sDownloadIndex = 0;
        TingPhoneDownloadController.sDownloadPage = 1;
        TingPhonePostDataController.getInstance().getPostDataModel().clear();
        CloudlConfigDataModel.getInstance().isWebDataValid = false;
        CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen = false;
    }

    /** Leaves nothing in flight for the next test. */
    @After
    public void tearDownRadio() throws Exception {
        // Waits out a running list fetch so no request reaches the server after it stops.
        await(() -> !isGettingTrackList());
        // Read by reflection rather than getInstance(), so a test that never created the
        // controller does not create one just to dispose it.
        TingPhoneDownloadController dl = (TingPhoneDownloadController) field(TingPhoneDownloadController.class, "sInstance").get(null);
        if (dl != null) {
            dl.dipose();
        }
        server.stop();
    }

    /**
     * Every file gets a different byte pattern so a mixed-up or shifted file fails the byte
     * comparison; for file 3, index 40 gives 283, stored as the byte 27.
     */
    protected static byte[] content(int file) {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7 + file);
        }
        return bytes;
    }

    /** Sets the active network (a ConnectivityManager type, or -1 for none) and tells the device. */
    protected void setNetwork(int type) {
        // A negative type sets no active network; otherwise a connected, available network of that
        // type with subtype 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The broadcast and the idle deliver the change to registered receivers before setNetwork
        // returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wi-Fi comes up, the list is fetched and the first download starts; holding the file
     * manager's lock keeps that download from writing a byte until action has run.
     */
    protected void onFirstDownload(Runnable action) throws Exception {
        // The action runs on the test thread while the lock is held, so it must not wait on the
        // download itself, which cannot proceed until the block ends.
        synchronized (TingPhoneFileManager.getInstance()) {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            // Waits until the download has started, and is stalled on the lock, before running the
            // action.
            await(() -> TingPhoneDownloadController.getInstance().isDownloading());
            action.run();
        }
    }

    protected static byte[] read(TingPhoneAudioInfo info) throws Exception {
        return Files.readAllBytes(Paths.get(info.getFilePath()));
    }

    protected static void awaitTenFilesAndQuiet() throws Exception {
        // Ten stored files with both downloading and list fetching stopped is what the download
        // tests treat as the finished state.
        await(() -> TingPhoneFileManager.getInstance().getAudioFileCnt() == 10
                && !TingPhoneDownloadController.getInstance().isDownloading() && !isGettingTrackList());
    }

    protected interface Check {
        boolean holds() throws Exception;
    }

    /** Waits for the servers' answers, letting the device's clock run 1 ms per turn. */
    protected static void await(Check condition) throws Exception {
        // At most 500 turns of 10 ms real sleep, about 5 s of real time and 500 ms of device time,
        // before the final assertion fails the test.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.holds());
    }

    protected static boolean isGettingTrackList() throws ReflectiveOperationException {
        // The flag is a private static, so it is read by reflection.
        return (Boolean) field(TingPhoneDownloadController.class, "isGettingTrackList").get(null);
    }

    /**
     * Public so tests in other packages, such as the page test, can reach private statics.
     */
    public static Field field(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Only static fields can be set this way, since the target object is null.
     */
    private static void reset(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        field(c, name).set(null, value);
    }
}
