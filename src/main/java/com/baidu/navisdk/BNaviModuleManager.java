package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;

/**
 * What the SDK knows of its host: the host's Activity and sign-in token, handed over by the host
 * through {@link #init(Activity, String)}, and where the SDK's servers are.
 */
public class BNaviModuleManager {
    /** The one setting that points the SDK at its servers, e.g. "http://127.0.0.1:8086". */
    public static final String SERVER_URL_PROPERTY = "navisdk.server.url";

    private static Activity sActivity = null;
    private static String sBduss = "";

    /** The host's one call: its Activity and its sign-in token (null or empty when it has none). */
    public static void init(Activity activity, String bduss) {
        sActivity = activity;
        sBduss = bduss == null ? "" : bduss;
    }

    public static Context getContext() {
        return sActivity == null ? null : sActivity.getApplicationContext();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getNaviActivity() {
        return sActivity;
    }

    public static String getBduss() {
        return sBduss;
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY);
    }
}
