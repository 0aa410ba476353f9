/*
 * Extends the Kakao Unity player activity: after the parent's creation it records engine
 * information with the Gamebase Unity plugin, passes every activity result to Gamebase once the
 * parent has handled it, and reports each touch to DetectTouchUtils before normal dispatch.
 */
package com.pridalio.android.gamebasekakaogame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.kakaogame.KGUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin;

public class GamebaseKakaogameActivity extends KGUnityPlayerActivity {

    private static final String TAG = "GamebaseKakaogameActivity";
    /**
     * Built once from TAG and put in front of every warning message.
     */
    private static final String prefix = GamebasePluginUtil.makePrefix(TAG);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GamebaseUnityPlugin.setEngineInformation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception from Gamebase is logged as a warning rather than thrown out of the
        // callback; the parent has already seen the result.
        try {
            Gamebase.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.w(TAG, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Runs before dispatch, so every touch is reported; the parent's return value is passed on
        // unchanged.
        DetectTouchUtils.activityOnTouch("com.kakao", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
