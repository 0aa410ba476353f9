/*
 * Stand-in for the SafeDK analytics SDK's touch detection: it logs each touch it is given.
 */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {

    private static final String TAG = "SafeDK";

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d(TAG, "activityOnTouch(" + sdkPackage + ", " + MotionEvent.actionToString(event.getAction()) + ")");
    }
}
