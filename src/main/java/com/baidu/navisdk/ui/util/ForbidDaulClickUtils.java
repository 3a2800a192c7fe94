/*
 * One static timestamp is shared by every caller, so any two guarded clicks anywhere in the app
 * within the interval count as a double click.
 */
package com.baidu.navisdk.ui.util;

import android.os.SystemClock;

/** Tells a second click that comes too soon after the last one. */
public class ForbidDaulClickUtils {
    private static final long DEFAULT_INTERVAL_MS = 800;
    private static long sLastClickTime = 0;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL_MS);
    }

    public static synchronized boolean isFastDoubleClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // A zero time means no click yet. Example: last at 1000 ms, now 1500 ms, interval 800
        // gives 500 < 800, so true. A rejected click leaves the time unchanged, so the window runs
        // from the last accepted click.
        if (sLastClickTime != 0 && now - sLastClickTime < intervalMs) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
