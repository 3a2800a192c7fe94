package com.baidu.navisdk.comapi.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.navisdk.BNaviModuleManager;

/** The SDK's settings, kept in SharedPreferences. */
public class BNSettingManager {
    public static final String PREFS_NAME = "navi_settings";
    public static final String KEY_XMLY_WIFI_DOWNLOAD = "xmly_wifi_download";
    public static final String KEY_XMLY_IS_OPEN = "xmly_is_open";
    public static final String KEY_XMLY_SWITCH_TIPS = "xmly_switch_tips";

    private static SharedPreferences getPrefs() {
        return BNaviModuleManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether tracks are downloaded in the background over Wi-Fi; on unless set off. */
    public static boolean isXmlyWifiDownload() {
        return getPrefs().getBoolean(KEY_XMLY_WIFI_DOWNLOAD, true);
    }

    /** The local switch of the radio, used when no valid cloud config says otherwise; on unless set off. */
    public static boolean getXmlyIsOpen() {
        return getPrefs().getBoolean(KEY_XMLY_IS_OPEN, true);
    }

    /** The radio's own tip text, or null when the downloaded-count text is to be shown. */
    public static String getXmlySwitchTips() {
        return getPrefs().getString(KEY_XMLY_SWITCH_TIPS, null);
    }
}
