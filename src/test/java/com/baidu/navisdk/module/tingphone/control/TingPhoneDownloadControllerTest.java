package com.baidu.navisdk.module.tingphone.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Background download over Wi-Fi, started as the device's network change starts it. */
@RunWith(RobolectricTestRunner.class)
public class TingPhoneDownloadControllerTest extends TingPhoneTestBase {
    private TingPhoneDownloadController dl;
    private TingPhoneFileManager fm;
    private List<TingPhoneAudioInfo> list;

    @Before
    public void setUp() {
        CloudlConfigDataModel.getInstance().isWebDataValid = true;
        CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen = true;
        fm = TingPhoneFileManager.getInstance();
        list = fm.getAudioInfoList();
        dl = TingPhoneDownloadController.getInstance();
    }

    /**
     * Wi-Fi comes up, the list is fetched and the first download starts; holding the file
     * manager's lock keeps that download from writing a byte until action has run.
     */
    private void onFirstDownload(Runnable action) throws Exception {
        synchronized (fm) {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            await(() -> dl.isDownloading());
            action.run();
        }
    }

    private void awaitTenFilesAndQuiet() throws Exception {
        await(() -> fm.getAudioFileCnt() == 10 && !dl.isDownloading() && !isGettingTrackList());
    }

    private static byte[] read(TingPhoneAudioInfo info) throws Exception {
        return Files.readAllBytes(Paths.get(info.getFilePath()));
    }

    @Test
    public void cancelledAndFailedDownloadsAreDroppedAndTheRestFillTheFolderToTenThenSurviveARestart() throws Exception {
        onFirstDownload(() -> {
            dl.cancelDownloadOneAudio(list.get(0)); // result -3
            new File(folder, "t02.mp3").delete(); // result other (404)
        });
        awaitTenFilesAndQuiet();
        assertFalse(fm.isFileExists(list.get(0)));
        assertFalse(fm.isFileExists(list.get(1)));
        assertEquals(12, list.size()); // the next page was fetched at the list's end
        TingPhoneAudioInfo third = list.get(2);
        assertArrayEquals(content(3), read(third));
        assertEquals(20000, third.getDownloadPos());

        third.setAlredyPlay(true);
        fm.writeAudioInfoToFile();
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
    public void anUnresumablePositionStartsOverAndASavedPositionResumes() throws Exception {
        onFirstDownload(() -> list.get(0).setDownloadPos(5000)); // no file behind it: result -4
        TingPhoneAudioInfo head = list.get(0);
        await(() -> head.getDownloadPos() == 0);
        assertSame(head, dl.getDownloadList().getFirst());
        assertEquals(0, TingPhoneDownloadController.sDownloadIndex);
        assertFalse(fm.isFileExists(head));

        Files.write(Paths.get(head.getFilePath()), new byte[5000]);
        head.setDownloadPos(5000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        awaitTenFilesAndQuiet();
        byte[] expected = content(1);
        Arrays.fill(expected, 0, 5000, (byte) 0);
        assertArrayEquals(expected, read(head));
    }

    @Test
    public void leavingWifiPausesTheDownloadAndWifiBackResumesIt() throws Exception {
        onFirstDownload(() -> setNetwork(ConnectivityManager.TYPE_MOBILE));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        TingPhoneAudioInfo head = list.get(0);
        assertEquals(0, head.getDownloadPos());
        assertEquals(0, TingPhoneDownloadController.sDownloadIndex);
        assertSame(head, dl.getDownloadList().getFirst());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        awaitTenFilesAndQuiet();
        assertArrayEquals(content(1), read(head));
    }
}
