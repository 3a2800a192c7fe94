package com.baidu.navisdk.ui.util;

import android.widget.ImageView;

public class UIUtils {
    /** Lets go of the view's images so that their bitmaps can be freed. */
    public static void releaseImageView(ImageView imageView) {
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }
}
