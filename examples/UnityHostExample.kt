/*
 * Plays Unity's part (jobs 1-7): it starts the game activity, calls the plug-ins with its own
 * requests, delivers a push and an SMS result as the device would, sends migration messages to the
 * Gamebase Unity entry, and prints each step's input and what came back.
 * Run: mvn -B test -Dtest=UnityHostExample
 */
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import belsavia.zenviren.com.fp_push.MainActivity
import com.belsavia.BelsaViaKakaoPlugin
import com.pridalio.android.gamebase.hsp.GamebaseHSPMigrationPlugin
import com.pridalio.android.gamebase.server.GamebaseServer
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin
import com.pridalio.android.gamebasekakaogame.activity.GamebaseKakaogameActivity
import com.solravia.plugins.common.J2kAndroidCommon
import com.unity3d.player.UnityPlayer
import com.zenviren.belsavia.R
import com.zenviren.belsavia.awaitMain
import com.zenviren.belsavia.friendspoputilplugin.BelsaViaUtilPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnityHostExample {

    /**
     * Index into UnityPlayer.sentMessages of the first message not yet printed; kept across steps
     * so each step prints only what its own call added.
     */
    private var seen = 0

    /** Waits for Unity to receive what the call sends, and prints it. */
    private fun unity(step: String, call: () -> Unit) {
        println("\n> $step")
        call()
        // Waits for at least one new message; a call that sends nothing makes awaitMain throw
        // after its timeout.
        awaitMain { UnityPlayer.sentMessages.size > seen }
        // Prints every message past seen, moving seen to the end so the next step starts after
        // them.
        while (seen < UnityPlayer.sentMessages.size) {
            val (gameObject, method, message) = UnityPlayer.sentMessages[seen++]
            println("< UnitySendMessage($gameObject, $method): $message")
        }
    }

    @Test
    fun run() {
        // A VIEW Intent with a deep-link URI, as Unity's launch would carry, printed with the
        // activity it started.
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("belsavia://invite?from=42"))
        val activity: Activity = Robolectric.buildActivity(GamebaseKakaogameActivity::class.java, launch).setup().get()
        println("Unity started ${activity.javaClass.simpleName} with $launch")

        println("\n> BelsaViaUtilPlugin.CopyUserNumber(\"88001234\")")
        BelsaViaUtilPlugin.CopyUserNumber("88001234")
        // A condition that is already true idles the main looper once, running whatever
        // CopyUserNumber posted before the clipboard is read.
        awaitMain { true }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip!! throws if nothing was copied.
        println("< clipboard: ${clipboard.primaryClip!!.getItemAt(0).text}")

        val kakao = BelsaViaKakaoPlugin.CreateInstance(activity)
        unity("BelsaViaKakaoPlugin.kakaoUnityExtension({\"action\":\"friends\"})") { kakao.kakaoUnityExtension("""{"action":"friends"}""") }

        J2kAndroidCommon.createInstance(true)
        val phone = J2kAndroidCommon.m_Instance
        // The callback pair has no braces, so each request wraps it alone or joins it with more
        // fields.
        val replyTo = """"callBackObject":"PhoneManager","callBackMethod":"OnReply""""
        println("\n> setToast({\"message\":\"Welcome back\",\"duration\":0})")
        phone.setToast("""{"message":"Welcome back","duration":0}""")
        println("< toast: ${ShadowToast.getTextOfLatestToast()}")
        // Made before any permission is granted, so the reply shows the no-permission path.
        unity("getPhoneNumber (no permission)") { phone.getPhoneNumber("{$replyTo}") }
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.SEND_SMS)
        // The number set on the TelephonyManager shadow is what a permitted getPhoneNumber can
        // read.
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number("01055501234")
        unity("getPhoneNumber (READ_PHONE_NUMBERS granted)") { phone.getPhoneNumber("{$replyTo}") }
        unity("sendSMSMessage to 01055509876, then the device reports RESULT_OK") {
            phone.sendSMSMessage("""{$replyTo,"phoneNumber":"01055509876","message":"Play with me"}""")
            // SmsManager.getDefault is deprecated, hence the suppression; the sentIntent of the
            // last text message is fired with RESULT_OK as the device would after sending, and
            // that produces the reply to Unity.
            @Suppress("DEPRECATION")
            shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.sentIntent.send(activity, Activity.RESULT_OK, null)
        }
        unity("getExecuteURL") { phone.getExecuteURL("{$replyTo}") }

        // A separate game activity for pushes; InitAddPush registers its listener before the push
        // arrives.
        val game = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        game.InitAddPush()
        // content carries an int resource id rather than text.
        val push = Intent().putExtra("content", R.string.push_content)
        println("\n> push to TestIntentService with content=R.string.push_content")
        Robolectric.buildIntentService(TestIntentService::class.java).create().get().onStartCommand(push, 0, 1)
        // More than one, because the earlier setToast already showed a toast.
        awaitMain { ShadowToast.shownToastCount() > 1 }
        println("< toast: ${ShadowToast.getTextOfLatestToast()}")

        // use closes the server when the block ends, even if a step throws.
        GamebaseServer().use { server ->
            System.setProperty("hsp.migration.origin", server.origin())
            // Key prefix for the HSP data left on the device: the hash of the hspGameId 5005 in
            // the configuration joined with the capitalized real zone, as MigrationStorage
            // resolves it.
            val hash = "5005_Real".hashCode()
            activity.getSharedPreferences("HSPLS", Context.MODE_PRIVATE).edit()
                .putString("${hash}AuthData", "7^90001^hsp-token-77").putString("${hash}GuestLoginAuthData", "guest-77").commit()
            // Registers the stored token with the local gateway, so the first migration finds a
            // member.
            server.addMember("hsp-token-77", "GB-77")
            GamebaseHSPMigrationPlugin()
            // Quotes are escaped because this JSON is embedded as the jsonData string value of the
            // request.
            val configuration = """{\"hspGameId\":\"5005\",\"gamebaseAppId\":\"belsavia-app\",\"termsAgreedUser\":true}"""
            unity("migrate the HSP login left on the device") {
                // Each request carries its own handle so the replies to Unity can be told apart.
                GamebaseUnityPlugin.asyncRequest("""{"scheme":"gamebase://migrate","handle":1,"jsonData":"$configuration"}""")
            }
            // Keys are sorted so the printout shows the store's contents in a stable order.
            println("  Gamebase store: ${activity.getSharedPreferences("com.pridalio.gamebase", Context.MODE_PRIVATE).all.keys.sorted()}")
            unity("reset") { GamebaseUnityPlugin.asyncRequest("""{"scheme":"gamebase://reset","handle":2}""") }
            // Replaces the token with one the gateway never registered, so the next migrate takes
            // the failure path.
            activity.getSharedPreferences("HSPLS", Context.MODE_PRIVATE).edit().putString("${hash}AuthData", "hsp-token-unknown").commit()
            unity("migrate with a token the gateway does not know") {
                GamebaseUnityPlugin.asyncRequest("""{"scheme":"gamebase://migrate","handle":3,"jsonData":"$configuration"}""")
            }
            // Prints the GBStabilityCode of each log the server received, covering both
            // migrations.
            println("  log server received: ${server.logs.map { it.getString("GBStabilityCode") }}")
            System.clearProperty("hsp.migration.origin")
        }
    }
}
