/*
 * A single static receiver serves every handler. The handler list is also the lock guarding both
 * the list and sContext.
 */
package com.baidu.navisdk.util.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.util.common.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered handlers of each connectivity change: message 5555, arg1 1 when on Wi-Fi,
 * arg2 1 when connected. The receiver is registered with the first handler and unregistered with
 * the last.
 */
public class NetworkListener extends BroadcastReceiver {
    public static final int MSG_TYPE_NET_WORK_CHANGE = 5555;

    private static final NetworkListener sInstance = new NetworkListener();
    private static final List<Handler> outboxHandlers = new ArrayList<Handler>();
    /**
     * Non-null exactly while the receiver is registered, and holds the context it was registered
     * on, so unregister uses the same one.
     */
    private static Context sContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Wi-Fi is read through the module context and connectivity through the broadcast's
        // context. Both are computed once per broadcast and sent to every handler.
        int wifi = NetworkUtils.isWifiConnected() ? 1 : 0;
        int connected = NetworkUtils.isNetworkAvailable(context) ? 1 : 0;
        synchronized (outboxHandlers) {
            for (Handler handler : outboxHandlers) {
                Message.obtain(handler, MSG_TYPE_NET_WORK_CHANGE, wifi, connected, null).sendToTarget();
            }
        }
    }

    public static void registerMessageHandler(Handler handler) {
        synchronized (outboxHandlers) {
            // Null and already registered handlers are ignored, so each handler gets one message
            // per change.
            if (handler == null || outboxHandlers.contains(handler)) {
                return;
            }
            outboxHandlers.add(handler);
            // If the module context is still null, the handler is added but the receiver waits for
            // a later register call.
            if (sContext == null && BNaviModuleManager.getContext() != null) {
                sContext = BNaviModuleManager.getContext();
                sContext.registerReceiver(sInstance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public static void unRegisterMessageHandler(Handler handler) {
        synchronized (outboxHandlers) {
            outboxHandlers.remove(handler);
            // The receiver is unregistered only when the last handler leaves; removing an unknown
            // handler only matters if the list is already empty.
            if (outboxHandlers.isEmpty() && sContext != null) {
                sContext.unregisterReceiver(sInstance);
                sContext = null;
            }
        }
    }
}
