/*
 * Checks the bridge that CreateInstance builds: each new instance becomes KakaoAndroid.plugin,
 * sendMessage reaches UnityPlayer.sentMessages as a game object, method and message triple, and
 * kakaoUnityExtension replies with JSON echoing the request and naming the activity's class. A
 * second instance made with a null activity replaces the first and replies without an "activity"
 * field.
 */
package com.belsavia

import com.kakao.unity.plugin.KakaoAndroid
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 2: the bridge between Kakao's Unity plug-in and Unity.
 */
@RunWith(RobolectricTestRunner::class)
class BelsaViaKakaoPluginTest {

    @Test
    fun eachInstanceIsKakaosPluginAndRunsRequestsOnItsActivity() {
        // sentMessages is a static list shared across the process, so it is cleared to make last()
        // refer only to what this test sends.
        UnityPlayer.sentMessages.clear()
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()

        val first = BelsaViaKakaoPlugin.CreateInstance(activity)
        assertSame(first, KakaoAndroid.plugin)
        first.sendMessage("KakaoManager", "OnLogin", "{}")
        assertArrayEquals(arrayOf("KakaoManager", "OnLogin", "{}"), UnityPlayer.sentMessages.last())

        first.kakaoUnityExtension("""{"action":"friends"}""")
        // The third element of the last triple is the message body, parsed as the extension's JSON
        // reply.
        val reply = JSONObject(UnityPlayer.sentMessages.last()[2])
        assertEquals("""{"action":"friends"}""", reply.getString("request"))
        assertEquals(UnityPlayerActivity::class.java.name, reply.getString("activity"))

        // Created with a null activity, the new instance takes over both KakaoAndroid.plugin and
        // getInstance from the first one.
        val second = BelsaViaKakaoPlugin.CreateInstance(null)
        assertSame(second, KakaoAndroid.plugin)
        assertSame(second, BelsaViaKakaoPlugin.getInstance())
        second.kakaoUnityExtension("{}")
        assertEquals(false, JSONObject(UnityPlayer.sentMessages.last()[2]).has("activity"))
    }
}
