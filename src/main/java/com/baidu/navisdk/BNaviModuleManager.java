package com.baidu.navisdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.navisdk.module.tingphone.listener.TingPhonePlayReceiver;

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

    private static final int TING_NOTIFICATION_ID = 0x7109;
    private static final String TING_CHANNEL_ID = "nsdk_tingphone";
    private static boolean sTingNotificationShown = false;
    private static String sTingTitle = "";
    private static boolean sTingPlaying = false;

    /** Shows the radio notification with the last title and play state. */
    public static void initTingNotification() {
        sTingNotificationShown = true;
        showTingNotification();
    }

    /** Keeps the title and play state; the notification shows them while it is shown. */
    public static void updateTingNotification(String title, boolean isPlaying) {
        sTingTitle = title == null ? "" : title;
        sTingPlaying = isPlaying;
        if (sTingNotificationShown) {
            showTingNotification();
        }
    }

    public static void unInitTingNotification() {
        sTingNotificationShown = false;
        Context context = getContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TING_NOTIFICATION_ID);
        }
    }

    private static void showTingNotification() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(TING_CHANNEL_ID,
                    context.getString(R.string.nsdk_string_tp_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, TING_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.nsdk_tingphone_notification_icon)
                .setContentTitle(sTingTitle)
                .setOngoing(true)
                .addAction(0, context.getString(sTingPlaying ? R.string.nsdk_string_tp_notification_pause
                        : R.string.nsdk_string_tp_notification_play),
                        tingBroadcast(context, TingPhonePlayReceiver.ACTION_PLAY_OR_PAUSE))
                .addAction(0, context.getString(R.string.nsdk_string_tp_notification_next),
                        tingBroadcast(context, TingPhonePlayReceiver.ACTION_NEXT_AUDIO));
        nm.notify(TING_NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent tingBroadcast(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
