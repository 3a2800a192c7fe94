package com.baidu.navisdk.util.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.navisdk.util.common.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Downloads images by URL into image views' backgrounds and keeps them by URL. */
public class UrlDrawableContainIView {
    private static final String TAG = "UrlDrawableContainIView";
    /** The message sent to the caller's handler, with the URL as obj, when its image is shown. */
    public static final int MSG_URL_DRAWABLE_SHOWN = 8192;
    private static final Map<String, Bitmap> sBitmaps = new HashMap<String, Bitmap>();
    private static String sPersistKey = null;

    /** The URL whose image outlives recycleBitmap(), e.g. the report button's. */
    public static void setPersistKey(String url) {
        sPersistKey = url;
    }

    /** Frees every kept image but the persist key's. */
    public static void recycleBitmap() {
        Iterator<Map.Entry<String, Bitmap>> it = sBitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            if (!entry.getKey().equals(sPersistKey)) {
                entry.getValue().recycle();
                it.remove();
            }
        }
    }

    /** Shows the URL's image as the view's background, downloading it off the main thread first when it is not kept. */
    public static void setBackground(final String url, final ImageView imageView, final Handler handler) {
        Bitmap kept = sBitmaps.get(url);
        if (kept != null) {
            show(url, kept, imageView, handler);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "download failed: " + url + " " + e);
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap downloaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sBitmaps.put(url, downloaded);
                        show(url, downloaded, imageView, handler);
                    }
                });
            }
        }).start();
    }

    private static void show(String url, Bitmap bitmap, ImageView imageView, Handler handler) {
        imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
        if (handler != null) {
            handler.obtainMessage(MSG_URL_DRAWABLE_SHOWN, url).sendToTarget();
        }
    }
}
