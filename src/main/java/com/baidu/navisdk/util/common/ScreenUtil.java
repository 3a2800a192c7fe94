package com.baidu.navisdk.util.common;

import com.baidu.navisdk.util.jar.JarUtils;

public class ScreenUtil {
    private static final ScreenUtil sInstance = new ScreenUtil();

    public static ScreenUtil getInstance() {
        return sInstance;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives
     * 4.5 + 0.5 = 5.
     */
    public int dip2px(int dip) {
        return (int) (dip * JarUtils.getResources().getDisplayMetrics().density + 0.5f);
    }
}
