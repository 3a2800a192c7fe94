/*
 * Turns play/pause and next-audio broadcasts into Handler messages for every registered handler.
 * One static receiver instance is registered with a Context through initReceiver and removed
 * through uninitReceiver, and a static flag makes repeated calls do nothing. Handlers join or
 * leave a shared static list through registerMessageHandler and unRegisterMessageHandler.
 * onReceive maps each known action to a message code, and dispatchMessage posts one Message to
 * each handler.
 */
package com.baidu.navisdk.module.tingphone.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.util.common.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TingPhonePlayReceiver extends BroadcastReceiver {
    private static final String TAG = "TingPhonePlayReceiver";

    /**
     * Tracks whether sInstance is registered. uninitReceiver clears it even when
     * unregisterReceiver throws, so the next initReceiver registers again.
     */
    private static boolean hasRegisted = false;
    private static TingPhonePlayReceiver sInstance = new TingPhonePlayReceiver();

    public static void initReceiver(Context context) {
        if (context != null) {
            if (!hasRegisted) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_PLAY_OR_PAUSE);
                filter.addAction(ACTION_NEXT_AUDIO);
                // The flag is set only when registerReceiver succeeds, so a later call tries again.
                try {
                    context.registerReceiver(sInstance, filter);
                    hasRegisted = true;
                } catch (Exception e) {
                }
            }
        }
    }

    public static void uninitReceiver(Context context) {
        if (context != null) {
            if (hasRegisted) {
                try {
                    context.unregisterReceiver(sInstance);
                } catch (Exception e) {
                }
                hasRegisted = false;
            }
        }
    }

    public static final String ACTION_PLAY_OR_PAUSE = "com.baidu.action.PLAY_OR_PAUSE";
    public static final String ACTION_NEXT_AUDIO = "com.baidu.action.NEXT_AUDIO";

    /**
     * Each handler gets its own pooled Message, because a Message can be sent only once. Messages
     * go out in registration order with obj set to null, and nothing is sent while the list is
     * empty.
     */
    private static void dispatchMessage(int what, int arg1, int arg2) {
        if (!outboxHandlers.isEmpty()) {
            for (Iterator<Handler> iterator = outboxHandlers.iterator(); iterator.hasNext(); ) {
                Message msg = Message.obtain(iterator.next(), what, arg1, arg2, null);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Shared by all callers of the static methods. registerMessageHandler keeps duplicates out of
     * it.
     */
    private static final List<Handler> outboxHandlers = new ArrayList<Handler>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the two constants is logged and then ignored. Both known actions
        // send arg1 as 1 and arg2 as 0.
        String intentAction = intent.getAction();
        LogUtil.e(TAG, "mNotifyReceiver:" + intentAction);

        // 204: play/pause, 201: next audio
        if (ACTION_PLAY_OR_PAUSE.equals(intentAction)) {
            dispatchMessage(204, 1, 0);
        } else if (ACTION_NEXT_AUDIO.equals(intentAction)) {
            dispatchMessage(201, 1, 0);
        }
    }

    public static void registerMessageHandler(Handler oHandler) {
        if (null != oHandler) {
            // contains compares with equals, so registering the same handler twice leaves one
            // entry, and that handler gets one message per broadcast.
            if (!outboxHandlers.contains(oHandler)) outboxHandlers.add(oHandler);
        }
    }

    public static void unRegisterMessageHandler(Handler oHandler) {
        if (null != oHandler) {
            if (outboxHandlers.contains(oHandler)) outboxHandlers.remove(oHandler);
        }
    }
}
