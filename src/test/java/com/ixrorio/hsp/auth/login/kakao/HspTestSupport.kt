package com.ixrorio.hsp.auth.login.kakao

import android.app.Activity
import android.content.Intent
import com.ixrorio.hsp.HSPCore
import com.ixrorio.hsp.auth.lnc.LncIdpInfo
import com.ixrorio.hsp.auth.lnc.LncInfoManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts HSP on a new game activity, with the launching data's Kakao app.
 */
fun startHsp(): Activity {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    LncInfoManager.putIdpInfo("kakao", LncIdpInfo("12345", "kakao-secret"))
    HSPCore.initialize(activity)
    return activity
}

/**
 * Plays the user on Kakao's login screen, which appLogin opened from activity with the launching
 * data's Kakao app: it ends with resultCode and data.
 */
fun answerKakao(activity: Activity, resultCode: Int, data: Intent? = null): KakaoLoginActivity {
    val started = shadowOf(activity).nextStartedActivity
    val loginActivity = Robolectric.buildActivity(KakaoLoginActivity::class.java, started).setup().get()
    val kakaoScreen = shadowOf(loginActivity).nextStartedActivityForResult
    assertEquals("kakao12345://exec?client_id=12345", kakaoScreen.intent.dataString)
    shadowOf(loginActivity).receiveResult(kakaoScreen.intent, resultCode, data)
    return loginActivity
}
