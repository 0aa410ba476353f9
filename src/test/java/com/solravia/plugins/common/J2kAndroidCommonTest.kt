/*
 * Drives the common phone plugin from a Unity activity under Robolectric and checks the JSON it
 * answers. Each request names a callback object and method. Each reply is read back as the last
 * entry of UnityPlayer.sentMessages and must be addressed to Phone.OnReply. Answers that arrive
 * later, from a toast or an SMS result, are awaited with awaitMain, which idles the main looper.
 * start clears the singleton and the recorded messages, so each test, or a restart with a launch
 * Intent, works against a fresh instance.
 */
package com.solravia.plugins.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.widget.Toast
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import com.zenviren.belsavia.awaitMain
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job 3: Unity's phone utilities, each replying to the object and method its request names.
 */
@RunWith(RobolectricTestRunner::class)
class J2kAndroidCommonTest {

    private lateinit var activity: Activity

    private fun start(intent: Intent = Intent()) {
        J2kAndroidCommon.m_Instance = null
        UnityPlayer.sentMessages.clear()
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java, intent).setup().get()
        // The test expects createInstance to answer with the field name m_Instance.
        assertEquals("m_Instance", J2kAndroidCommon.createInstance(true))
    }

    @Before
    fun setUp() = start()

    /**
     * Builds a request such as
     * {"callBackObject":"Phone","callBackMethod":"OnReply","phoneNumber":"0102222","message":"Join
     * me"}; extra pairs follow the two callback keys.
     */
    private fun request(vararg pairs: Pair<String, Any>) =
        JSONObject(mapOf("callBackObject" to "Phone", "callBackMethod" to "OnReply", *pairs)).toString()

    private fun reply(): JSONObject {
        // Only the latest message is read, so each check must follow the call whose answer it
        // expects.
        val (gameObject, method, message) = UnityPlayer.sentMessages.last()
        assertEquals("Phone.OnReply", "$gameObject.$method")
        return JSONObject(message)
    }

    /**
     * Grants go through the application's shadow and add up within a test, so later calls see
     * every permission granted before them.
     */
    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun setToastShowsTheMessageForTheDuration() {
        J2kAndroidCommon.m_Instance.setToast("""{"message":"Saved","duration":1}""")
        awaitMain { ShadowToast.shownToastCount() == 1 }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // A request duration of 1 is expected to become Toast.LENGTH_LONG, whose value is also 1.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun phoneNumberNeedsThePhoneNumbersPermission() {
        J2kAndroidCommon.m_Instance.getPhoneNumber(request())
        // The whole string is compared, which pins both the keys and their order in the refusal.
        assertEquals("""{"result":false,"resultCode":0,"resultMessage":"permission denied"}""", reply().toString())

        grant(Manifest.permission.READ_PHONE_STATE)
        J2kAndroidCommon.m_Instance.getPhoneNumber(request())
        // READ_PHONE_STATE alone is still refused; the number also needs READ_PHONE_NUMBERS.
        assertEquals("permission denied", reply().getString("resultMessage"))

        grant(Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number("01012345678")
        J2kAndroidCommon.m_Instance.getPhoneNumber(request())
        // reply() parses the same last message each time, so these two reads check a single
        // answer.
        assertEquals(true, reply().getBoolean("result"))
        assertEquals("01012345678", reply().getString("phoneNumber"))
    }

    @Test
    fun smsIsSentAndItsResultReplied() {
        J2kAndroidCommon.m_Instance.sendSMSMessage(request("phoneNumber" to "0101111", "message" to "Join me"))
        assertEquals("permission denied", reply().getString("resultMessage"))

        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.SEND_SMS)
        val sent = UnityPlayer.sentMessages.size
        J2kAndroidCommon.m_Instance.sendSMSMessage(request("phoneNumber" to "0102222", "message" to "Join me"))
        val params = shadowOf(@Suppress("DEPRECATION") SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("0102222", params.destinationAddress)
        assertEquals("Join me", params.text)
        // No reply yet: sending answers nothing until the sent PendingIntent fires.
        assertEquals(sent, UnityPlayer.sentMessages.size)
        assertTrue(shadowOf(params.sentIntent).isImmutable)

        // Firing the sent intent with RESULT_OK (-1) plays the radio's report; its answer arrives
        // through the main looper, hence the wait for one more message.
        params.sentIntent.send(activity, Activity.RESULT_OK, null)
        awaitMain { UnityPlayer.sentMessages.size > sent }
        assertEquals("""{"result":true,"resultCode":-1,"resultMessage":"SMS_SENT"}""", reply().toString())

        params.sentIntent.send(activity, SmsManager.RESULT_ERROR_NO_SERVICE, null)
        // A second firing with an error code must produce a second reply, with result false and
        // the code passed through unchanged.
        awaitMain { UnityPlayer.sentMessages.size > sent + 1 }
        assertEquals(false, reply().getBoolean("result"))
        assertEquals(SmsManager.RESULT_ERROR_NO_SERVICE, reply().getInt("resultCode"))
    }

    @Test
    fun executeUrlRepliesTheLaunchUriAndQuery() {
        J2kAndroidCommon.m_Instance.getExecuteURL(request())
        // With no data URI in the launch Intent, both fields are present as empty strings.
        assertEquals("", reply().getString("intentUri"))
        assertEquals("", reply().getString("intentQuery"))

        // A restart with this VIEW Intent expects the full URI, and its query is the part after
        // '?', from=42.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("belsavia://invite?from=42")))
        J2kAndroidCommon.m_Instance.getExecuteURL(request())
        assertEquals("belsavia://invite?from=42", reply().getString("intentUri"))
        assertEquals("from=42", reply().getString("intentQuery"))
    }
}
