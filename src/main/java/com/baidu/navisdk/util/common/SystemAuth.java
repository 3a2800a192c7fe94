package com.baidu.navisdk.util.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.ui.util.TipTool;

public class SystemAuth {
    /** Whether the app holds the permission; when not and showTip, the tip is shown. */
    public static boolean checkAuth(String permission, boolean showTip, String tip) {
        Context context = BNaviModuleManager.getContext();
        // Below API 23 permissions are granted at install, so no runtime check is made and the
        // result is true.
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && showTip) {
            TipTool.onCreateToastDialog(context, tip);
        }
        return granted;
    }
}
