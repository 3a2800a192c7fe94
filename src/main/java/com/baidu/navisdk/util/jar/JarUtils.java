/*
 * Resources come from the module context, while views are inflated with the activity's own
 * inflater, so layouts pick up that activity's theme.
 */
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navisdk.BNaviModuleManager;

public class JarUtils {
    public static Resources getResources() {
        return BNaviModuleManager.getContext().getResources();
    }

    public static View inflate(Activity activity, int resource, ViewGroup root) {
        return activity.getLayoutInflater().inflate(resource, root);
    }
}
