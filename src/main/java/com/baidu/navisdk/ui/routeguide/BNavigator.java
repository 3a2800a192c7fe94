/*
 * Requests a runtime permission through the navigation Activity that BNaviModuleManager holds.
 */
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.os.Build;

import com.baidu.navisdk.BNaviModuleManager;

/** The navigation page. */
public class BNavigator {
    public static final int REQUEST_CODE_AUTH = 3001;
    private static final BNavigator sInstance = new BNavigator();

    public static BNavigator getInstance() {
        return sInstance;
    }

    /** Asks the person, through the navigation Activity, for the permission. */
    public void requestAuth(String permission) {
        Activity activity = BNaviModuleManager.getNaviActivity();
        // requestPermissions exists from API 23. Below that, or with no Activity, nothing happens.
        // Otherwise the answer arrives in the Activity's onRequestPermissionsResult with
        // REQUEST_CODE_AUTH.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[] {permission}, REQUEST_CODE_AUTH);
        }
    }
}
