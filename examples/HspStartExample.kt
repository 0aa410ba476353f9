/*
 * Plays the game's part at HSP's start (jobs 10-12): it starts HSP, opens the Kakao welcome screen,
 * ticks consent, logs in through Kakao's stand-in, reads the IdP data and logs out, printing each
 * step's input and result.
 * Run: mvn -B test -Dtest=HspStartExample
 */
import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.ixrorio.hsp.HSPCore
import com.ixrorio.hsp.auth.lnc.LncIdpInfo
import com.ixrorio.hsp.auth.lnc.LncInfoManager
import com.ixrorio.hsp.auth.login.HSPLoginService
import com.ixrorio.hsp.auth.login.LoginService
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginActivity
import com.ixrorio.hsp.core.HSPVersion
import com.ixrorio.hsp.ui.HSPUiFactory
import com.ixrorio.hsp.ui.HSPUiLauncher
import com.zenviren.belsavia.awaitMain
import com.zenviren.belsavia.offMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HspStartExample {

    @Test
    fun run() {
        // HSP is initialized on this activity, and the welcome screen's login click starts the
        // Kakao login from it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registered before initialize, which starts the Kakao login service; the app id 300400 is
        // what the Kakao screen's URI is built from.
        LncInfoManager.putIdpInfo("kakao", LncIdpInfo("300400", "kakao-secret"))
        println("> HSPCore.initialize(game activity) with the Kakao app 300400")
        HSPCore.initialize(activity)
        println("< HSP ${HSPVersion.getHSPVersion()} (platform ${HSPVersion.getHSPPlatformVersion()}), modules ${HSPVersion.getVersions()}")
        val service = LoginService.getLoginService()
        println("< login service: ${service.javaClass.simpleName}")

        println("\n> open auth.welcome, tick \"agree to all\", press login")
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.welcome"))
        val screen = activity.window.decorView
        // Views are found by tag; consent is ticked before the login layout is pressed.
        screen.findViewWithTag<CheckBox>("checkBox_agreeAll").performClick()
        screen.findViewWithTag<View>("layout_login").performClick()

        // The login click started KakaoLoginActivity from the game activity; building it from that
        // Intent runs onCreate, which begins Kakao's login.
        val loginActivity = Robolectric.buildActivity(KakaoLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val kakaoScreen = shadowOf(loginActivity).nextStartedActivityForResult
        println("< Kakao's login screen opened: ${kakaoScreen.intent.data}")
        println("> the user logs in on Kakao's screen")
        // The result goes to KakaoLoginActivity.onActivityResult, which hands it to
        // KakaoLoginService.
        shadowOf(loginActivity).receiveResult(kakaoScreen.intent, Activity.RESULT_OK, null)
        // The rest of the login reaches the UI through main-looper posts, so the looper runs until
        // the login layout has left the view tree.
        awaitMain { screen.findViewWithTag<View>("layout_login") == null }
        println("< welcome screen closed, welcome login: ${HSPLoginService.isWelcomeLogin()}")

        println("\n> getIdpData()")
        // The service call blocks, so it runs on a worker while the main looper keeps delivering
        // what it waits for.
        val idpData = offMain { service.idpData }
        println("< result ${idpData.resultCode}: ${idpData.idpDataMap}")
        println("\n> logout()")
        println("< ${offMain { service.logout() }}")
    }
}
