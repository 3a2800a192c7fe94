/*
 * Uploads reports and sets report-type images. ugcInfoReportUpLoad reads the shared report package
 * by reflection, splits its non-null fields into text parts and file parts, and posts them as
 * multipart/form-data on a new thread. The answer goes back on the main thread to the one
 * registered callback. setScreenShotParam adds a screenshot path to the package before starting
 * that upload. isUgcUploading is true from the start of an upload until its answer is handled.
 */
package com.baidu.navisdk.ui.ugc.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.ui.ugc.model.UgcOperationalActModel;
import com.baidu.navisdk.ui.ugc.util.PhotoCaptureUtils;
import com.baidu.navisdk.ui.util.BNStyleManager;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.drawable.UrlDrawableContainIView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sends reports to the report server and shows the report types' images. */
public class UgcOperationActController {
    private static final String TAG = "UgcOperationActController";
    private static final String REPORT_PATH = "/ugc/report";
    private static final UgcOperationActController sInstance = new UgcOperationActController();

    public boolean isUgcUploading = false;
    /**
     * Holds one callback at a time. The answer goes to whichever callback is set when it arrives,
     * not when the upload started.
     */
    private UgcInfoReportUpLoadResultCallBack mCallBack = null;

    public interface UgcInfoReportUpLoadResultCallBack {
        void onUgcInfoReportUpLoadFail(String reson);

        void onUgcInfoReportUpLoadSuccess(JSONObject data);

        void onUgcFinish();
    }

    public static UgcOperationActController getInstance() {
        return sInstance;
    }

    public void setUgcInfoReportUpLoadResultCallBack(UgcInfoReportUpLoadResultCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Sends the model's report package off the main thread: its fields as form fields, its photo,
     * voice and screenshot as files. The server's answer reaches the callback on the main thread.
     */
    public void ugcInfoReportUpLoad() {
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, File> files = new LinkedHashMap<String, File>();
        UgcOperationalActModel.UgcReportSerInfoPackage info = UgcOperationalActModel.getInstance().mUgcReportSerInfoPackage;
        // getFields returns only public fields, all of them Strings in the report package, so the
        // cast holds.
        for (Field field : UgcOperationalActModel.UgcReportSerInfoPackage.class.getFields()) {
            String value;
            try {
                value = (String) field.get(info);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // A null field is left out of the request entirely.
            if (value == null) {
                continue;
            }
            // Fields whose names end in Path, such as photoPicPath or voicePath, are sent as files
            // only when a regular file exists there. Otherwise they are dropped, not sent as text.
            if (field.getName().endsWith("Path")) {
                if (new File(value).isFile()) {
                    files.put(field.getName(), new File(value));
                }
            } else {
                fields.put(field.getName(), value);
            }
        }
        // Added after the loop, so it replaces any package field of the same name.
        fields.put("bduss", BNaviModuleManager.getBduss());
        isUgcUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = new JSONObject(post(BNaviModuleManager.getServerUrl() + REPORT_PATH, fields, files));
                } catch (Exception e) {
                    // A network error, an HTTP error or a body that isn't JSON all leave reply
                    // null, which leads to the failure callback with a null reason.
                    LogUtil.e(TAG, "report upload failed: " + e);
                }
                final JSONObject answer = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the callback check, so the flag clears even when no
                        // callback is set.
                        isUgcUploading = false;
                        if (mCallBack == null) {
                            return;
                        }
                        // Success needs an errno of 0, and a missing errno reads as -1. For
                        // example, {"errno":0,"data":{}} passes data on, while
                        // {"errno":3,"errmsg":"x"} passes "x" to the failure callback.
                        if (answer != null && answer.optInt("errno", -1) == 0) {
                            mCallBack.onUgcInfoReportUpLoadSuccess(answer.optJSONObject("data"));
                        } else {
                            mCallBack.onUgcInfoReportUpLoadFail(answer == null ? null : answer.optString("errmsg", null));
                        }
                    }
                });
            }
        }).start();
    }

    /** Posts the fields and files as multipart/form-data and returns the answer's body. */
    private static String post(String url, Map<String, String> fields, Map<String, File> files) throws IOException {
        // The millisecond time gives each request its own boundary string, and that string must
        // not occur inside any part.
        String boundary = "----ugc" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // With setDoOutput the connection sends a POST, and getOutputStream opens it.
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                // Each text part is the --boundary line, a Content-Disposition header with the
                // name, a blank line, then the value and CRLF, all in UTF-8.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // The file is streamed in 8 KB chunks rather than read whole, and copy closes the
                // FileInputStream.
                copy(new FileInputStream(entry.getValue()), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter is the boundary with -- appended, which ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws IOException for HTTP error statuses, and the caller turns that
            // into a failure.
            copy(conn.getInputStream(), body);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Closes only the input, so the output stays open for the parts that follow.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Takes a screenshot of the navigation Activity into the report package, uploads the report
     * and finishes the panel. False, with nothing done, when no screenshot can be taken.
     */
    public boolean setScreenShotParam(int orientation) {
        // With no Activity there is no screenshot and no upload.
        Activity activity = BNaviModuleManager.getNaviActivity();
        if (activity == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Before layout the decor view measures 0 by 0, and createBitmap would throw.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return false;
        }
        // RGB_565 takes 2 bytes a pixel, so a 1080 by 1920 window needs about 4.1 MB rather than
        // about 8.3 MB with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.RGB_565);
        decorView.draw(new Canvas(bitmap));
        // Always the same file, so each screenshot overwrites the last.
        String path = new File(activity.getCacheDir(), "ugc_screenshot.jpg").getAbsolutePath();
        boolean written = PhotoCaptureUtils.writeJpeg(bitmap, path, 80);
        // Recycled right after writing, since only the file is needed from here on.
        bitmap.recycle();
        if (!written) {
            return false;
        }
        // Set before the upload so the reflection loop sends it as a file part.
        UgcOperationalActModel.getInstance().mUgcReportSerInfoPackage.screenshotPicPath = path;
        ugcInfoReportUpLoad();
        // Called as soon as the upload thread starts, before the server's answer arrives.
        if (mCallBack != null) {
            mCallBack.onUgcFinish();
        }
        return true;
    }

    public void updateImageViewBGroundSrc(int type, ImageView imageView) {
        // Passes no handler, so no message is sent for a loaded image.
        updateImageViewBGroundSrc(type, imageView, null);
    }

    /**
     * Shows the type's image as the view's background: during an operation activity with a URL for
     * the type, the downloaded image (the handler then gets UrlDrawableContainIView's message with
     * the URL); else the type's own drawable.
     */
    public void updateImageViewBGroundSrc(int type, ImageView imageView, Handler handler) {
        UgcOperationalActModel model = UgcOperationalActModel.getInstance();
        String url = model.getUrlByType(type);
        // getUrlByType is already null outside an activity. The url check also keeps a type
        // without a URL on its drawable during an activity.
        if (model.isInOperationAct() && url != null) {
            UrlDrawableContainIView.setBackground(url, imageView, handler);
        } else {
            imageView.setBackgroundDrawable(BNStyleManager.getDrawable(model.getUgcDrawableIdByType(type)));
        }
    }
}
