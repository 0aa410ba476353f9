/*
 * Stand-in for the KakaoGame SDK's session (a sign-in service, not rebuilt): it starts, and keeps
 * the logged-in player and an access token issued at login. Answers arrive on the UI thread.
 */
package com.kakaogame;

import android.app.Activity;

public class KGSession {

    static KGLocalPlayer player;
    static String accessToken;

    public static void start(final Activity activity, final KGResultCallback<Void> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(KGResult.<Void>forNetwork(activity));
            }
        });
    }

    public static boolean isLoggedIn() {
        return player != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
