/*
 * Drives the AuthKakaoGame adapter the way the Gamebase core does. The adapter is initialized with
 * a configuration, then logs in, logs out and withdraws on an activity, each reporting through a
 * Recorder callback. Each login builds a fresh configuration holding only a client id and a
 * third-IdP code. The tests read the Recorder right after each call returns, so they rely on the
 * callbacks having run by then.
 */
package com.pridalio.android.gamebase.auth.kakaogame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.kakaogame.KGSession
import com.kakaogame.KGSessionForCustomUI
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.kakaogame.model.KakaoGameProfile
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 8: the Gamebase core drives the KakaoGame adapter.
 */
@RunWith(RobolectricTestRunner::class)
class AuthKakaoGameTest {

    /**
     * Implements all three callback interfaces, so one object can record any outcome. events lists
     * success, fail or cancel in order, and the other fields keep the last credential, profile,
     * error or cancel intent.
     */
    private class Recorder : AuthProvider.LoginCallback, AuthProvider.LogoutCallback, AuthProvider.WithdrawCallback {
        val events = mutableListOf<String>()
        var credential: AuthProviderCredential? = null
        var profile: AuthProviderProfile? = null
        var error: GamebaseException? = null
        var cancelData: Intent? = null

        override fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile?) {
            events += "success"
            this.credential = credential
            this.profile = profile
        }

        override fun onSuccess() {
            events += "success"
        }

        override fun onFail(exception: GamebaseException?) {
            events += "fail"
            error = exception
        }

        override fun onCancel() {
            events += "cancel"
        }

        override fun onCancel(data: Intent) {
            events += "cancel"
            cancelData = data
        }
    }

    private lateinit var activity: Activity
    private val adapter = AuthKakaoGame()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Ends any KakaoGame session left by an earlier test before the adapter is initialized.
        KGSessionForCustomUI.logout(activity) {}
        adapter.initialize(activity.applicationContext, configuration(null))
    }

    /**
     * thirdIdPCode may be null, and it is stored under THIRD_IDP_CODE with putValue.
     */
    private fun configuration(thirdIdPCode: String?) =
        AuthProviderConfiguration("kakaogame", null, mapOf<String, Any>("clientId" to "kg-client"), null).apply {
            putValue(AuthProviderConfiguration.THIRD_IDP_CODE, thirdIdPCode)
        }

    /**
     * Runs a login with a new Recorder on the given activity, which defaults to the test activity,
     * and returns that Recorder.
     */
    private fun login(thirdIdPCode: String?, on: Activity = activity) =
        Recorder().also { adapter.login(on, configuration(thirdIdPCode), it) }

    @Suppress("UNCHECKED_CAST")
    private fun extraParams(recorder: Recorder) = recorder.credential!!["extra_params"] as Map<String, Any>

    @Test
    fun loginHandsTheCredentialAndProfileToTheCore() {
        val recorder = login(null)

        assertEquals(listOf("success"), recorder.events)
        val credential = recorder.credential!!
        assertEquals("kakaogame", credential["provider_name"])
        assertEquals(KGSession.getAccessToken(), credential["access_token"])
        // With no third-IdP code, the credential still names Kakao, capitalized.
        assertEquals("Kakao", extraParams(recorder)["thirdIdPCode"])
        assertNotNull(extraParams(recorder)["playerId"])
        // serviceUserId must parse as a long.
        assertNotNull((extraParams(recorder)["serviceUserId"] as String).toLong())
        val profile = recorder.profile as KakaoGameProfile
        // The adapter's user id and access token match the profile and the KakaoGame session.
        assertEquals(profile.userId, adapter.getUserId())
        assertEquals(KGSession.getAccessToken(), adapter.getProviderAccessToken())
        assertEquals("kakaogame", adapter.getProviderName())
    }

    @Test
    fun theSameIdpReusesTheSessionAndAnotherLogsOutFirst() {
        // The code is compared without case, so KAKAO after kakao reuses the session and keeps the
        // same token. google instead logs out first, then gives a new token named Google.
        val first = login("kakao").credential!!["access_token"]
        assertEquals(first, login("KAKAO").credential!!["access_token"])

        val google = login("google")
        assertEquals("Google", extraParams(google)["thirdIdPCode"])
        assertNotEquals(first, google.credential!!["access_token"])

        // When the activity is finishing, a new login is reported as a cancel. Its intent carries
        // a kakaoResult JSON with code 9001.
        activity.finish()
        val cancelled = login("kakao")
        assertEquals(listOf("cancel"), cancelled.events)
        assertEquals(9001, JSONObject(cancelled.cancelData!!.getStringExtra("kakaoResult")!!).getInt("code"))
    }

    @Test
    fun failuresAreMappedWithTheKakaoGameResultAsCause() {
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        // Here, with no prior login in this test, a finishing activity fails with 3001 rather than
        // cancelling. A destroyed activity fails with 3009, with a cause holding 4000.
        assertEquals(3001, login(null, finishing).error!!.code)

        val destroyed = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()
        val failure = login(null, destroyed).error!!
        assertEquals(3009, failure.code)
        assertEquals(4000, (failure.cause as GamebaseException).code)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, login fails with 110, while the toJsonString form holds 1001
        // under error.code.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val network = login(null)
        assertEquals(110, network.error!!.code)
        assertEquals(1001, JSONObject(network.error!!.toJsonString()).getJSONObject("error").getInt("code"))
    }

    @Test
    fun logoutAndWithdrawEndTheSession() {
        login(null)
        val logout = Recorder().also { adapter.logout(activity, it) }
        assertEquals(listOf("success"), logout.events)
        // Logout clears both the access token and the profile, and a second logout still succeeds.
        assertNull(adapter.getProviderAccessToken())
        assertNull(adapter.getAuthProviderProfile())
        assertEquals(listOf("success"), Recorder().also { adapter.logout(activity, it) }.events)

        login(null)
        // Records the token seen inside onSuccess. withdraw still holds the token while the
        // callback runs and has cleared it once withdraw returns.
        var tokenInCallback: String? = null
        adapter.withdraw(activity, object : AuthProvider.WithdrawCallback {
            override fun onSuccess() {
                tokenInCallback = adapter.getProviderAccessToken()
            }

            override fun onCancel() {}

            override fun onFail(exception: GamebaseException?) {}
        })
        assertNotNull(tokenInCallback)
        assertNull(adapter.getProviderAccessToken())
        // A withdraw with no session still succeeds.
        assertEquals(listOf("success"), Recorder().also { adapter.withdraw(activity, it) }.events)

        login(null)
        // A finishing activity turns logout and withdraw into cancels. A destroyed activity gives
        // 3009 for both.
        activity.finish()
        assertEquals(listOf("cancel"), Recorder().also { adapter.logout(activity, it) }.events)
        assertEquals(listOf("cancel"), Recorder().also { adapter.withdraw(activity, it) }.events)
        val destroyed = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()
        assertEquals(3009, Recorder().also { adapter.logout(destroyed, it) }.error!!.code)
        assertEquals(3009, Recorder().also { adapter.withdraw(destroyed, it) }.error!!.code)
    }

    @Test
    fun nullArgumentsLeaveTheInitializeError() {
        val fresh = AuthKakaoGame()
        // A null context or a null configuration leaves an initialize error. After a null context,
        // no provider name is set.
        fresh.initialize(null, configuration(null))
        assertNotNull(fresh.getInitializeError())
        assertNull(fresh.getProviderName())

        val noConfiguration = AuthKakaoGame()
        noConfiguration.initialize(activity, null)
        assertNotNull(noConfiguration.getInitializeError())
    }
}
