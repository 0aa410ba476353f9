/*
 * Stand-in for the HSP SDK's messaging: the game's push listeners, which get each push's data on
 * the main thread.
 */
package com.ixrorio.hsp;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HSPMessage {

    public interface HSPReceivePushNotificationListener {
        void onPushNotificationReceive(Map<String, Object> pushData);
    }

    private static final List<HSPReceivePushNotificationListener> sListeners =
            new CopyOnWriteArrayList<HSPReceivePushNotificationListener>();

    private HSPMessage() {
    }

    public static void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener) {
        sListeners.add(listener);
    }

    /**
     * Called by the push service for each push it receives.
     */
    public static void notifyPushNotification(final Map<String, Object> pushData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (HSPReceivePushNotificationListener listener : sListeners) {
                    listener.onPushNotificationReceive(pushData);
                }
            }
        });
    }
}
