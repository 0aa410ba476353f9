/*
 * Stand-in for the Gamebase plug-in host's engine record: the activity the game engine runs in.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

public final class GamebaseEngine {

    private static Activity currentActivity;

    private GamebaseEngine() {
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
