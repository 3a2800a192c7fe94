/*
 * Each request runs on its own thread, with the app key, pack id and URL-encoded params in the
 * query string. A 200 reply goes to onSuccess. Any other status goes to onError with the error
 * body, or -1 with the exception's text if the request throws.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.BNaviModuleManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the track-list SDK (not served by any registry here), with only the members the
 * SDK calls. It asks the track server of stubs/java/stubserver (found through
 * BNaviModuleManager.getServerUrl()) with the map's parameters over HTTP and hands back its JSON
 * reply, or an error, on the main thread.
 */
public class CommonRequest {
    private static final CommonRequest sInstance = new CommonRequest();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private String mAppkey;
    private String mPackid;

    public static CommonRequest getInstanse() {
        return sInstance;
    }

    public void setAppkey(String appkey) {
        mAppkey = appkey;
    }

    public void setPackid(String packid) {
        mPackid = packid;
    }

    /** The track server asks for no secret: nothing to set up. */
    public void init(Context context, String appSecret) {
    }

    public static void getCustomizeTrackList(final Map<String, String> params, final IDataCallBack<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String reply;
                try {
                    StringBuilder query = new StringBuilder("app_key=" + sInstance.mAppkey
                            + "&pack_id=" + sInstance.mPackid);
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        query.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(BNaviModuleManager.getServerUrl()
                            + "/tracks?" + query).openConnection();
                    code = conn.getResponseCode();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream()) {
                        byte[] buf = new byte[8192];
                        int n;
                        while (in != null && (n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    conn.disconnect();
                    reply = out.toString("UTF-8");
                } catch (Exception e) {
                    code = -1;
                    reply = String.valueOf(e);
                }
                final int resultCode = code;
                final String result = reply;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 200) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(resultCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
