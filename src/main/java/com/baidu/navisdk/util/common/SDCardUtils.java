package com.baidu.navisdk.util.common;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {
    /** Free bytes on the SD card, 0 when it cannot be read. */
    public static long getSdcardSpace() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
