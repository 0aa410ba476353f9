/*
 * Stand-in for the Gamebase SDK's entry class, which this project plugs into and does not hold.
 * It says whether a result is a success and takes the activity results of the game activity.
 */
package com.pridalio.android.gamebase;

import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;

public final class Gamebase {

    private static final String TAG = "Gamebase";

    private Gamebase() {
    }

    /**
     * No exception, or one that carries the success code, is a success.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(requestCode: " + requestCode + ", resultCode: " + resultCode + ")");
    }
}
