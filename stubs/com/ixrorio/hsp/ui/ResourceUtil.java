/*
 * Stand-in for the HSP SDK's resource helper: the activity HSP runs on, and the app's resources by
 * name.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

public final class ResourceUtil {

    private static volatile Activity sActivity;

    private ResourceUtil() {
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sActivity.getApplicationContext();
    }

    public static View getLayout(String name) {
        return LayoutInflater.from(sActivity).inflate(getIdentifier(name, "layout"), null);
    }

    /**
     * Null when the app has no drawable of that name.
     */
    public static Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        return id == 0 ? null : sActivity.getResources().getDrawable(id, sActivity.getTheme());
    }

    /**
     * Null when the app has no string of that name.
     */
    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? null : sActivity.getString(id);
    }

    private static int getIdentifier(String name, String type) {
        return sActivity.getResources().getIdentifier(name, type, sActivity.getPackageName());
    }
}
