/*
 * Tests background downloading in the tingphone control package. The cloud config is valid and
 * open, and a Wi-Fi broadcast starts the download. onFirstDownload holds the file manager's lock
 * so a test can change a track's state before any byte is written. The tests cover resuming from a
 * saved position, restarting when no file backs that position, and pausing off Wi-Fi then resuming
 * with intact content. They also check that track equality rests on the data id alone.
 */
package com.baidu.navisdk.module.tingphone.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Background download over Wi-Fi, started as the device's network change starts it. */
@RunWith(RobolectricTestRunner.class)
public class TingPhoneDownloadControllerTest extends TingPhoneTestBase {
    private TingPhoneDownloadController dl;
    private TingPhoneFileManager fm;
    private List<TingPhoneAudioInfo> list;

    @Before
    public void setUp() {
        // A valid, open cloud config is what lets downloading start in these tests; the base class
        // turns both flags off.
        CloudlConfigDataModel.getInstance().isWebDataValid = true;
        CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen = true;
        fm = TingPhoneFileManager.getInstance();
        list = fm.getAudioInfoList();
        dl = TingPhoneDownloadController.getInstance();
    }

    @Test
    public void aSavedPositionResumesAndAnUnresumableOneStartsOverAtOnce() throws Exception {
        // A 5000-byte zero file and a saved position of 5000 make the download resume there
        // instead of starting over.
        onFirstDownload(() -> {
            TingPhoneAudioInfo head = list.get(0);
            try {
                Files.write(Paths.get(fm.getSDCardSecondDirPath(), head.getDataID() + "-t01.mp3"), new byte[5000]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            head.setDownloadPos(5000);
            list.get(1).setDownloadPos(5000); // no file behind it: result -4
        });
        awaitTenFilesAndQuiet();
        byte[] expected = content(1);
        // Resuming keeps the 5000 zero bytes already on disk, so only bytes 5000 to 19999 come
        // from the server.
        Arrays.fill(expected, 0, 5000, (byte) 0);
        assertArrayEquals(expected, read(list.get(0)));
        assertArrayEquals(content(2), read(list.get(1)));
        assertEquals(20000, list.get(1).getDownloadPos());
    }

    /**
     * Two instances with data id 7 but different URLs count as the same set entry, so equals and
     * hashCode depend on the id and not the URL.
     */
    @Test
    public void aTrackIsOneKeyWhicheverInstanceHoldsIt() {
        TingPhoneAudioInfo a = new TingPhoneAudioInfo();
        TingPhoneAudioInfo b = new TingPhoneAudioInfo();
        a.setDataID(7);
        b.setDataID(7);
        b.setAudioUrl("other");
        assertTrue(new HashSet<>(Arrays.asList(a)).contains(b));
    }

    @Test
    public void leavingWifiPausesTheDownloadAndWifiBackResumesIt() throws Exception {
        // Moving to mobile data while the lock still holds the first download back means it ends
        // with no bytes written.
        onFirstDownload(() -> setNetwork(ConnectivityManager.TYPE_MOBILE));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        TingPhoneAudioInfo head = list.get(0);
        assertEquals(0, head.getDownloadPos());
        assertEquals(0, TingPhoneDownloadController.sDownloadIndex);
        // The paused track stays at the head of the download list at index 0 with position 0, so
        // Wi-Fi coming back starts it again from the beginning.
        assertSame(head, dl.getDownloadList().getFirst());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        awaitTenFilesAndQuiet();
        assertArrayEquals(content(1), read(head));
    }
}
