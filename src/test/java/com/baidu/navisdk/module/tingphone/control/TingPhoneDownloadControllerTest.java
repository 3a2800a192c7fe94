package com.baidu.navisdk.module.tingphone.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.net.ConnectivityManager;

import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
