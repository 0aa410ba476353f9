/*
 * Stand-in for the Unity engine's Java side: the current activity, and the messages Android code
 * sends to Unity's game objects, which it logs and keeps so that a host can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    private static final String TAG = "Unity";

    public static Activity currentActivity;

    /**
     * Each message as {gameObject, method, message}, oldest first.
     */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
