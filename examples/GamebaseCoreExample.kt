/*
 * Plays the Gamebase core's part (jobs 8-9): it builds the provider configuration from its own
 * launching data, then initializes the KakaoGame adapter and logs in, out and withdraws with its
 * own IdP choices, printing each call and what the callbacks received.
 * Run: mvn -B test -Dtest=GamebaseCoreExample
 */
import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.kakaogame.AuthKakaoGame
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GamebaseCoreExample {

    /** Prints whatever the adapter calls back. */
    private object PrintingCallback : AuthProvider.LoginCallback, AuthProvider.LogoutCallback, AuthProvider.WithdrawCallback {
        /**
         * Only the credential is printed; the profile may be null.
         */
        override fun onSuccess(credential: AuthProviderCredential, profile: AuthProviderProfile?) = println("< onSuccess($credential)")
        override fun onSuccess() = println("< onSuccess()")
        override fun onFail(exception: GamebaseException?) = println("< onFail($exception)")
        override fun onCancel() = println("< onCancel()")
        /**
         * The Intent form of onCancel prints the "kakaoResult" extra, which reads as null when the
         * adapter puts none in.
         */
        override fun onCancel(data: Intent) = println("< onCancel(${data.getStringExtra("kakaoResult")})")
    }

    @Test
    fun run() {
        // Launching data from the SDK side, passed as the configuration's second argument.
        val sdk = mapOf<String, Any>("appName" to "Belsavia", "zoneType" to "real", "isDebugMode" to false, "displayLanguageCode" to "ko")
        // IdP-side data: client id and secret, login web view title and colors, an "additional"
        // JSON string and one client id per region; the printouts after construction show what the
        // configuration takes from each entry.
        val idp = mapOf<String, Any>(
            "clientId" to "kg-100200", "clientSecret" to "kg-secret",
            "loginWebView" to mapOf("title" to "KakaoGame", "titleBgColor" to "FEE500", "titleTextColor" to "191919CC"),
            "additional" to """{"serverType":"QA","marketCode":"google"}""",
            "channels" to listOf(mapOf("region" to "KR", "clientId" to "kr-100"), mapOf("region" to "JP", "clientId" to "jp-200"))
        )
        val remote = mapOf<String, Any>("log" to mapOf("appKey" to "log-app"))
        val configuration = AuthProviderConfiguration("kakaogame", sdk, idp, remote)
        // Overlaps the IdP's "additional" JSON on serverType with a different value and adds
        // channel, so the two merged views printed afterwards have a conflicting key to resolve.
        configuration.setAdditionalInfo(mapOf("serverType" to "LIVE", "channel" to "store"))
        println("> AuthProviderConfiguration(\"kakaogame\", $sdk, $idp, $remote)")
        println("< clientId=${configuration.clientId} title=${configuration.title} titleBgColor=${configuration.titleBgColor} titleTextColor=${configuration.titleTextColor}")
        println("< appName=${configuration.appName} zoneType=${configuration.zoneType} debug=${configuration.isDebugMode} logSettings=${configuration.logSettings}")
        println("< additional=${configuration.additional} idpFirst=${configuration.mergedInfoIdpFirst} userFirst=${configuration.mergedInfoUserFirst}")
        println("< channelClientIds=${configuration.channelClientIds}")
        println("< toString=$configuration")

        // A set-up Activity gives initialize its application context and serves as the activity
        // for login, logout and withdraw.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = AuthKakaoGame()
        adapter.initialize(activity.applicationContext, configuration)
        // getInitializeError reports how initialize ended before any login is tried.
        println("\n> initialize: provider ${adapter.getProviderName()}, adapter ${adapter.adapterVersion}, error ${adapter.getInitializeError()}")

        // "kakao" twice shows a repeated login with the same IdP, then "google" a different one.
        for (idpCode in listOf("kakao", "kakao", "google")) {
            // The code is written into the shared configuration before each login; nothing here
            // resets it after the loop, so the later login is made with "google" still set.
            configuration.putValue(AuthProviderConfiguration.THIRD_IDP_CODE, idpCode)
            println("\n> login with thirdIdPCode=$idpCode")
            adapter.login(activity, configuration, PrintingCallback)
            // Read right after login returns, so it shows the user and token only if the adapter
            // stored them by then.
            println("  userId=${adapter.getUserId()} accessToken=${adapter.getProviderAccessToken()}")
        }
        println("\n> logout")
        adapter.logout(activity, PrintingCallback)
        // Read again to show whether logout cleared the token.
        println("  accessToken=${adapter.getProviderAccessToken()}")
        println("\n> login, then withdraw")
        adapter.login(activity, configuration, PrintingCallback)
        adapter.withdraw(activity, PrintingCallback)
        println("  accessToken=${adapter.getProviderAccessToken()}")
        println("\n> login while the user leaves the activity")
        // finish() before login leaves the activity finishing, so this login shows how the adapter
        // treats an activity that is going away.
        activity.finish()
        adapter.login(activity, configuration, PrintingCallback)
    }
}
