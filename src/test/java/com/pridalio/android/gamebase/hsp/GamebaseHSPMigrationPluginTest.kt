/*
 * Sends Unity engine messages through GamebaseUnityPlugin.asyncRequest to the HSP migration
 * plug-in. It checks the replies, the Gamebase and legacy HSP preferences, and the logs a local
 * GamebaseServer receives. setUp starts the server and points hsp.migration.origin at it before
 * building the activity and the plug-in; tearDown closes the server and clears the property. Each
 * test lays down a legacy login, may register its token on the server, then calls send.
 */
package com.pridalio.android.gamebase.hsp

import android.content.Context
import com.calrilia.android.hsp.migration.api.MigrationReporter
import com.calrilia.android.hsp.migration.api.MigrationStorage
import com.pridalio.android.gamebase.server.GamebaseServer
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin
import com.pridalio.android.gamebasekakaogame.activity.GamebaseKakaogameActivity
import com.unity3d.player.UnityPlayer
import com.zenviren.belsavia.awaitMain
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 6 and 7: Unity sends engine messages through the Gamebase Unity entry to the plug-in.
 */
@RunWith(RobolectricTestRunner::class)
class GamebaseHSPMigrationPluginTest {

    private lateinit var server: GamebaseServer
    private lateinit var activity: GamebaseKakaogameActivity
    /**
     * Incremented by send, so each request carries a new handle that the reply must echo.
     */
    private var handle = 0

    @Before
    fun setUp() {
        server = GamebaseServer()
        System.setProperty("hsp.migration.origin", server.origin())
        // sentMessages is shared static state. Clearing it lets send count new replies from the
        // start.
        UnityPlayer.sentMessages.clear()
        activity = Robolectric.buildActivity(GamebaseKakaogameActivity::class.java).setup().get()
        GamebaseHSPMigrationPlugin()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("hsp.migration.origin")
    }

    /** The legacy login the HSP SDK leaves on the device for game 1234 in the real zone. */
    private fun putLegacyLogin(hspToken: String) {
        // Legacy keys are prefixed with the hashCode of the game id and zone string, here
        // 1234_Real.
        val hash = "1234_Real".hashCode()
        activity.getSharedPreferences("HSPLS", Context.MODE_PRIVATE).edit()
            .putString("${hash}AuthData", hspToken)
            .putString("${hash}GuestLoginAuthData", """{"GUEST_UUID":"guest-uuid-1"}""")
            .commit()
        activity.getSharedPreferences("com.ixrorio.hsp.${activity.packageName}", Context.MODE_PRIVATE).edit()
            .putBoolean("auth.agreement", true).commit()
    }

    /**
     * Waits until a new Unity message arrives and checks that it answers the same scheme and
     * handle. By default jsonData names HSP game 1234 and Gamebase app app-1; null omits jsonData.
     */
    private fun send(scheme: String, jsonData: String? = """{"hspGameId":"1234","gamebaseAppId":"app-1"}"""): JSONObject {
        val message = JSONObject().put("scheme", scheme).put("handle", ++handle)
        jsonData?.let { message.put("jsonData", it) }
        val before = UnityPlayer.sentMessages.size
        GamebaseUnityPlugin.asyncRequest(message.toString())
        awaitMain { UnityPlayer.sentMessages.size > before }
        // The third field of the last sent message holds the reply JSON.
        val reply = JSONObject(UnityPlayer.sentMessages.last()[2])
        assertEquals(scheme, reply.getString("scheme"))
        assertEquals(handle, reply.getInt("handle"))
        return reply
    }

    private fun resultCode(reply: JSONObject) = JSONObject(reply.getString("jsonData")).getInt("code")

    private fun gamebaseStore() = activity.getSharedPreferences("com.pridalio.gamebase", Context.MODE_PRIVATE)

    private fun logCodes() = server.logs.map { it.getString("GBStabilityCode") }

    @Test
    fun migrateMovesTheLegacyLoginToTheGamebaseStore() {
        // The token is stored as 12^345^hsp-token-1 but registered as hsp-token-1, so the last
        // ^-separated part is expected to be the token sent.
        putLegacyLogin("12^345^hsp-token-1")
        server.addMember("hsp-token-1", "GB-USER-1")

        assertEquals(0, resultCode(send("gamebase://migrate")))

        // A successful migration stores the user id, the guest uuid from the guest auth data, the
        // terms agreed for app-1 and an access token. It then empties HSPLS, clears the
        // auth.agreement flag and sends no logs.
        assertEquals("GB-USER-1", gamebaseStore().getString("user_id", null))
        assertEquals("guest-uuid-1", gamebaseStore().getString("guest_uuid", null))
        assertTrue(gamebaseStore().getString("agreed_terms", null)!!.contains("app-1"))
        assertNotEquals(null, gamebaseStore().getString("access_token", null))
        assertFalse(MigrationStorage(activity).isMigrationUnfinished())
        assertTrue(activity.getSharedPreferences("HSPLS", Context.MODE_PRIVATE).all.isEmpty())
        assertFalse(MigrationStorage(activity).isAuthAgreed())
        assertTrue(server.logs.isEmpty())
    }

    @Test
    fun aFinishedMigrationAnswersAtOnceUntilReset() {
        putLegacyLogin("hsp-token-2")
        server.addMember("hsp-token-2", "GB-USER-2")
        // keepHspData true leaves the legacy auth data readable through MigrationStorage.
        assertEquals(0, resultCode(send("gamebase://migrate", """{"hspGameId":"1234","gamebaseAppId":"app-1","keepHspData":true}""")))
        assertEquals("hsp-token-2", MigrationStorage(activity).getAuthData("1234"))
        // With the server closed, a finished migration still answers 0, so it makes no server
        // call.
        server.close()

        assertEquals(0, resultCode(send("gamebase://migrate")))

        // reset needs no jsonData. It clears the Gamebase user and marks migration unfinished, so
        // the next migrate must reach the closed server and fails with -1.
        assertEquals(0, resultCode(send("gamebase://reset", null)))
        assertNull(gamebaseStore().getString("user_id", null))
        assertTrue(MigrationStorage(activity).isMigrationUnfinished())
        assertEquals(-1, resultCode(send("gamebase://migrate")))
    }

    @Test
    fun anUnknownTokenFailsAndIsLoggedAndTheFifthFailureSendsTheExtraRecord() {
        putLegacyLogin("hsp-token-unknown")

        val reply = send("gamebase://migrate")

        assertEquals(GamebaseServer.UNKNOWN_HSP_TOKEN, resultCode(reply))
        // A failure sends two logs: the token failure, then a general failure. The second log's
        // payload names the failing step, the legacy token and the server response.
        assertEquals(listOf("GB_HSP_MIGRATION_TOKEN_FAILED", "GB_HSP_MIGRATION_FAILED"), logCodes())
        val payload = JSONObject(server.logs[1].getString("txtMigrationPayload"))
        assertEquals("fetchMemberToken", payload.getString("errorOccurrence"))
        assertEquals("hsp-token-unknown", payload.getString("HSPAccessToken"))
        assertTrue(payload.getString("serverResponse").contains("Unknown HSP access token"))
        assertTrue(MigrationStorage(activity).isMigrationUnfinished())
        // Logs that reached the server leave no internal report queued.
        assertFalse(MigrationStorage(activity).hasInternalReport())

        // Four more failures make five in all. Exactly one multiple-times record appears, sent
        // just before the last failure log.
        repeat(4) { send("gamebase://migrate") }

        assertEquals(1, logCodes().count { it == "GB_HSP_MIGRATION_FAILED_MULTIPLE_TIMES" })
        assertEquals("GB_HSP_MIGRATION_FAILED_MULTIPLE_TIMES", logCodes()[logCodes().size - 2])
    }

    @Test
    fun whenTheServerIsDownTheLogsStayQueuedAndAreSentLater() = runTest {
        putLegacyLogin("hsp-token-3")
        server.close()

        // With the server down from the start, the reply is -1 and one log stays queued in the
        // internal report.
        assertEquals(-1, resultCode(send("gamebase://migrate")))
        val storage = MigrationStorage(activity)
        assertEquals(1, storage.getInternalReport().length())

        // A new server on a new origin; the property is reset so the retransmission reaches it.
        server = GamebaseServer()
        System.setProperty("hsp.migration.origin", server.origin())
        MigrationReporter.retransmitRemainData(storage)

        assertEquals(listOf("GB_HSP_MIGRATION_FAILED"), logCodes())
        // The queued log names fetchTerms, the first step that failed.
        assertEquals("fetchTerms", JSONObject(server.logs[0].getString("txtMigrationPayload")).getString("errorOccurrence"))
        assertFalse(storage.hasInternalReport())
    }

    @Test
    fun malformedOrMissingJsonDataIsReplied() {
        // Unparseable jsonData gives error code 4 and missing jsonData gives 12001, both inside
        // the reply's gamebaseError.
        val malformed = send("gamebase://migrate", "{not json")
        assertEquals(4, JSONObject(malformed.getString("gamebaseError")).getInt("code"))

        val missing = send("gamebase://migrate", null)
        assertEquals(12001, JSONObject(missing.getString("gamebaseError")).getInt("code"))
    }
}
