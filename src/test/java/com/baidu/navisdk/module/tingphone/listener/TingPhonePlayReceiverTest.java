/*
 * Tests the play receiver's static handler registry through real broadcasts of its two actions.
 * Each handler records its name and message code in arrival order. The test checks that a handler
 * registered twice still gets one message per broadcast. It also checks that an unregistered
 * handler hears nothing, and that no handler hears anything once the receiver is uninitialised.
 */
package com.baidu.navisdk.module.tingphone.listener;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TingPhonePlayReceiverTest {
    private final List<String> got = new ArrayList<>();

    private Handler handler(final String name) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each entry is the handler's name plus the message code, so the list shows both
                // which handler got a message and in what order.
                got.add(name + msg.what);
            }
        };
    }

    private void fire(Context context) {
        context.sendBroadcast(new Intent("com.baidu.action.PLAY_OR_PAUSE"));
        context.sendBroadcast(new Intent("com.baidu.action.NEXT_AUDIO"));
        // Idling delivers both broadcasts and then the messages they post to the main-looper
        // handlers.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void broadcastsReachEveryRegisteredHandlerOnceUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        Handler a = handler("a");
        Handler b = handler("b");
        TingPhonePlayReceiver.initReceiver(context);
        TingPhonePlayReceiver.registerMessageHandler(a);
        TingPhonePlayReceiver.registerMessageHandler(b);
        TingPhonePlayReceiver.registerMessageHandler(a);
        fire(context);
        // The play-or-pause broadcast reaches handlers as code 204 and next as 201, handler a
        // before b, each once despite a's second registration.
        assertEquals(List.of("a204", "b204", "a201", "b201"), got);

        got.clear();
        TingPhonePlayReceiver.unRegisterMessageHandler(b);
        fire(context);
        assertEquals(List.of("a204", "a201"), got);

        got.clear();
        TingPhonePlayReceiver.uninitReceiver(context);
        fire(context);
        assertEquals(List.of(), got);
        // Removes the last handler so the static registry is empty for later tests.
        TingPhonePlayReceiver.unRegisterMessageHandler(a);
    }
}
