/*
 * Drives the Kakao login service under Robolectric. Each test starts HSP with Kakao client 12345,
 * then logs in, logs out or withdraws through LoginService. It checks the HSPResult codes, the
 * tokens kept in the hsp.kakao.auth.pref.key preferences and the IdP data map. appLogin starts the
 * flow, answerKakao plays Kakao's screen and awaitMain waits for the callback. Calls such as
 * login, logout and idpData are run through offMain.
 */
package com.ixrorio.hsp.auth.login.kakao

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrorio.hsp.HSPCore
import com.ixrorio.hsp.HSPResult
import com.ixrorio.hsp.auth.login.HSPSilosService
import com.ixrorio.hsp.auth.login.LoginService
import com.kakao.api.Kakao
import com.kakao.api.KakaoResponseHandler
import com.zenviren.belsavia.awaitMain
import com.zenviren.belsavia.offMain
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Job 10: HSP's start sets up the Kakao login service, and the game logs in through it.
 */
@RunWith(RobolectricTestRunner::class)
class KakaoLoginServiceTest {

    private lateinit var activity: Activity
    private lateinit var service: LoginService

    @Before
    fun setUp() {
        activity = startHsp()
        service = LoginService.getLoginService()
        // The profile handler is shared HSPCore state, and one test sets it. Clearing it here
        // keeps the default nickname of kakao- plus the user id for the other tests.
        HSPCore.getInstance().setLoginProfileHandler(null)
    }

    /**
     * Starts appLogin and answers Kakao's screen with resultCode and the optional data. It then
     * waits on the main looper until the callback has stored a result. Before returning that
     * result, it checks that the login activity is finishing.
     */
    private fun appLogin(resultCode: Int, data: Intent? = null): HSPResult {
        var result: HSPResult? = null
        service.appLogin(activity) { _, hspResult, _ -> result = hspResult }
        val loginActivity = answerKakao(activity, resultCode, data)
        awaitMain { result != null }
        assertTrue(loginActivity.isFinishing)
        return result!!
    }

    /**
     * Kakao's tokens live in this preferences file, and logout removes access_token from it.
     */
    private fun tokens() = activity.getSharedPreferences("hsp.kakao.auth.pref.key", Context.MODE_PRIVATE)

    @Test
    fun appLoginTurnsKakaosTokensIntoAnHspLogin() {
        assertTrue(appLogin(Activity.RESULT_OK).isSuccess)
        assertTrue(tokens().getString("access_token", "")!!.isNotEmpty())
        // After appLogin, login succeeds both with false and with true, using the stored tokens.
        assertTrue(offMain { service.login(activity, false) }.isSuccess)
        assertTrue(offMain { service.login(activity, true) }.isSuccess)

        // With no profile handler, idpData carries the client id, the stored access token and the
        // nickname kakao- plus the user id.
        val idpData = offMain { service.idpData }
        assertEquals(0, idpData.resultCode)
        assertEquals("12345", idpData.idpDataMap["CLIENT_ID"])
        assertEquals(tokens().getString("access_token", null), idpData.idpDataMap["ACCESS_TOKEN"])
        assertEquals("kakao-${service.userId}", idpData.idpDataMap["nickname"])

        assertTrue(offMain { service.logout() }.isSuccess)
        assertEquals(null, tokens().getString("access_token", null))
        // Once logged out, a second logout and a withdraw both answer STATUS_NOT_LOGGED_IN instead
        // of success.
        assertEquals(Kakao.STATUS_NOT_LOGGED_IN, offMain { service.logout() }.code)
        assertEquals(Kakao.STATUS_NOT_LOGGED_IN, offMain { service.withdrawAccount() }.code)
    }

    @Test
    fun kakaosCancelAndErrorsBecomeHspResults() {
        // A cancel without extras maps to 16389. An error_code extra is passed through as the
        // result code, as -777 shows.
        assertEquals(16389, appLogin(Activity.RESULT_CANCELED).code)
        assertEquals(-777, appLogin(Activity.RESULT_CANCELED, Intent().putExtra("error_code", -777)).code)
        // Neither failure leaves the service marked as processing.
        assertTrue(!service.isLoginProcessing)
    }

    @Test
    fun aLoginTheServerRefusesIsAnsweredOnce() {
        val codes = CopyOnWriteArrayList<Int>()
        var worker: Thread? = null
        // Records each callback's code and the thread it ran on, so the test can see whether that
        // worker answered more than once.
        service.appLogin(activity) { _, hspResult, _ -> worker = Thread.currentThread(); codes += hspResult.code }
        // Calls the handler's onComplete by reflection with status 200 but empty tokens and
        // expires_in 0, an answer the service refuses.
        KakaoResponseHandler::class.java
            .getDeclaredMethod("onComplete", Int::class.java, Int::class.java, JSONObject::class.java)
            .apply { isAccessible = true }
            .invoke(KakaoLoginService.getResponseHandler(), 200, 0,
                JSONObject("""{"access_token":"","refresh_token":"","expires_in":0}"""))
        // A second answer would come from the same pool worker before it goes back to idle waiting.
        awaitMain { codes.isNotEmpty() && worker!!.state == Thread.State.TIMED_WAITING }
        // Exactly one INVALID_OAUTH_DATA result arrived.
        assertEquals(listOf(HSPSilosService.INVALID_OAUTH_DATA), codes)
        assertTrue(!service.isLoginProcessing)
    }

    @Test
    fun loginUsesAStoredKakaoResultAndRestoredTokens() {
        offMain { service.login(activity, false) }
        // Feeds a Kakao login result with no data after a login has started. The next login with
        // true then succeeds from that stored result.
        KakaoLoginService.onActivityResult(Kakao.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null)
        assertTrue(offMain { service.login(activity, true) }.isSuccess)
        assertTrue(tokens().getString("access_token", "")!!.isNotEmpty())

        val userId = offMain { service.idpData }.idpDataMap["user_id"]
        // Restarting HSP gives a fresh service instance, so idpData must come from restored
        // tokens. The user id is kept, while the profile handler sets the nickname.
        startHsp()
        service = LoginService.getLoginService()
        HSPCore.getInstance().setLoginProfileHandler { it.nickname = "Hero" }
        val restored = offMain { service.idpData }
        assertEquals(userId, restored.idpDataMap["user_id"])
        assertEquals("Hero", restored.idpDataMap["nickname"])

        assertTrue(offMain { service.withdrawAccount() }.isSuccess)
        // After withdraw, idpData reports not logged in.
        assertEquals(Kakao.STATUS_NOT_LOGGED_IN, offMain { service.idpData }.resultCode)
    }

    @Test
    fun logoutGives4098WhenKakaoNeverAnswers() {
        // logout runs on a plain executor thread, away from the main looper, where Kakao never
        // answers, so the code 4098 is expected.
        val executor = Executors.newSingleThreadExecutor()
        assertEquals(4098, executor.submit<HSPResult> { service.logout() }.get().code)
        executor.shutdown()
    }
}
