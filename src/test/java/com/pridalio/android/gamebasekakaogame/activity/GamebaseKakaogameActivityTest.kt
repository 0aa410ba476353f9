/*
 * Builds the game activity under Robolectric and checks three effects in one pass. Creating the
 * activity records it as the engine's current activity. A returned activity result is logged under
 * the Gamebase tag with its request and result codes. A touch-down is reported under the SafeDK
 * tag.
 */
package com.pridalio.android.gamebasekakaogame.activity

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Job 5: Unity starts the game activity.
 */
@RunWith(RobolectricTestRunner::class)
class GamebaseKakaogameActivityTest {

    @Test
    fun recordsTheEngineAndPassesResultsAndTouchesOn() {
        val activity = Robolectric.buildActivity(GamebaseKakaogameActivity::class.java).setup().get()
        // assertSame compares identity, so the engine must hold this very instance, not just an
        // equal one.
        assertSame(activity, GamebaseEngine.getCurrentActivity())

        val request = Intent("com.example.PICK")
        activity.startActivityForResult(request, 7)
        // Robolectric delivers the result for the pending request, so the expected log carries
        // request code 7 and RESULT_OK, which is -1.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        assertEquals("onActivityResult(requestCode: 7, resultCode: -1)", ShadowLog.getLogsForTag("Gamebase").last().msg)

        val now = SystemClock.uptimeMillis()
        // A single-pointer ACTION_DOWN at (1, 1), with equal down and event times, is enough to
        // reach the touch hook.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("activityOnTouch(com.kakao, ACTION_DOWN)", ShadowLog.getLogsForTag("SafeDK").last().msg)
    }
}
