/*
 * Drawables come from the module context's resources via JarUtils, while animations load through
 * the context the caller passes in.
 */
package com.baidu.navisdk.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.navisdk.util.jar.JarUtils;

public class BNStyleManager {
    public static Drawable getDrawable(int id) {
        return JarUtils.getResources().getDrawable(id);
    }

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
