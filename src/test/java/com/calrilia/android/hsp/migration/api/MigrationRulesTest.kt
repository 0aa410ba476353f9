/*
 * Checks the pure rules of the migration code one group per test: how a result key is named from
 * an exception, when an HTTP response counts as success, how base and log URLs follow sandbox,
 * zone and an origin override, how HttpClient retries against a local HttpServer, and how
 * MigrationStorage and CryptoCipher keep their data. Each storage test uses the Robolectric
 * application context.
 */
package com.calrilia.android.hsp.migration.api

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * The rules the migration rests on: result keys, response checks, URLs, HTTP retries, the
 * migration store and its cipher.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    @Volatile private var lastRawQuery: String? = null

    @Test
    fun resultKeyAndSuccessResponse() {
        // A null exception and one with code 0 both give the SUCCESS suffix; a nonzero code such
        // as 3009 gives FAILED.
        assertEquals("GB_HSP_MIGRATION_SUCCESS", resultKey("GB_HSP_MIGRATION", null))
        assertEquals("GB_HSP_MIGRATION_SUCCESS", resultKey("GB_HSP_MIGRATION", GamebaseException("d", 0, "ok")))
        assertEquals("GB_HSP_MIGRATION_FAILED", resultKey("GB_HSP_MIGRATION", GamebaseException("d", 3009, "no")))

        // Success needs no exception, a body that parses as JSON and header.isSuccessful true; a
        // parse failure or a null body gives false rather than throwing.
        assertTrue(Pair<String?, Exception?>("""{"header":{"isSuccessful":true}}""", null).isSuccessResponse())
        assertFalse(Pair<String?, Exception?>("""{"header":{"isSuccessful":false}}""", null).isSuccessResponse())
        assertFalse(Pair<String?, Exception?>("""{"header":{"isSuccessful":true}}""", Exception()).isSuccessResponse())
        assertFalse(Pair<String?, Exception?>("not json", null).isSuccessResponse())
        assertFalse(Pair<String?, Exception?>(null, null).isSuccessResponse())
    }

    @Test
    fun urlsFollowZoneSandboxAndTheOriginSetting() {
        // Zone names are matched case-insensitively, sandbox adds a host prefix, and alpha and
        // beta hosts carry their own ports.
        assertEquals("https://api-gamebase.nhncloudservice.com", buildBaseUrl(false, "REAL"))
        assertEquals("https://sandbox-api-gamebase.nhncloudservice.com", buildBaseUrl(true, "real"))
        assertEquals("https://api-gamebase.alpha-nhncloudservice.com:11443", buildBaseUrl(false, "Alpha"))
        assertEquals("https://sandbox-api-gamebase.beta-nhncloudservice.com:21443", buildBaseUrl(true, "beta"))
        assertEquals("https://api-logncrash.alpha-nhncloudservice.com/v2/log", logUrlFor("ALPHA"))
        assertEquals("https://api-logncrash.beta-nhncloudservice.com/v2/log", logUrlFor("beta"))
        // An unknown zone such as "gamma" falls back to the real log host.
        assertEquals("https://api-logncrash.nhncloudservice.com/v2/log", logUrlFor("gamma"))

        // The origin property overrides both URLs: the base URL ignores sandbox and zone, and the
        // log URL gets its path appended to the origin.
        System.setProperty("hsp.migration.origin", "http://127.0.0.1:8080")
        try {
            assertEquals("http://127.0.0.1:8080", buildBaseUrl(true, "alpha"))
            assertEquals("http://127.0.0.1:8080/v2/log", logUrlFor("real"))
        } finally {
            // Cleared in finally so a failed assertion cannot leak the override into later tests.
            System.clearProperty("hsp.migration.origin")
        }
    }

    /** A server whose answers, one a request, are the given statuses (the last one repeats). */
    private fun serve(vararg statuses: Int, block: (String, AtomicInteger) -> Unit) {
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val status = statuses[minOf(hits.getAndIncrement(), statuses.size - 1)]
            lastRawQuery = exchange.requestURI.rawQuery
            val body = "answer $status".toByteArray()
            // A length of -1 tells HttpServer there is no body, which a 204 answer must not have.
            exchange.sendResponseHeaders(status, if (status == 204) -1 else body.size.toLong())
            if (status != 204) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        try {
            // Port 0 gave a free port, read back here; the "/" context catches the /api path.
            block("http://127.0.0.1:${server.address.port}/api", hits)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun httpClientRetriesUntilASuccessCodeAndKeepsTheLastError() {
        // Two failures then 201: the body comes back with a null error after exactly three hits.
        serve(503, 500, 201) { url, hits ->
            assertEquals(Pair<String?, Exception?>("answer 201", null), HttpClient.requestWithRetry("POST", url, rawBody = "{}"))
            assertEquals(3, hits.get())
        }
        // With statuses (503, 502) the three hits get 503, 502, 502, so the returned error is the
        // last one, carrying 502 and its body as the message.
        serve(503, 502) { url, hits ->
            val (body, error) = HttpClient.requestWithRetry(stringUrl = url, params = mapOf("a" to 1))
            assertNull(body)
            assertEquals(502, (error as ApiException).code)
            assertEquals("answer 502", error.message)
            assertEquals(3, hits.get())
        }
        serve(200) { url, _ ->
            HttpClient.requestWithRetry(stringUrl = url, params = mapOf("deviceLanguage" to "a b&c=d#e"))
            assertEquals("&deviceLanguage=a+b%26c%3Dd%23e", lastRawQuery)
        }
        serve(204) { url, hits ->
            assertEquals(204, (HttpClient.requestWithRetry(stringUrl = url, retries = 1).second as ApiException).code)
            assertEquals(1, hits.get())
        }
        assertTrue(HttpClient.isSuccessCode(200))
        assertFalse(HttpClient.isSuccessCode(null))
    }

    @Test
    fun storageFindsLegacyKeysByLaunchingUrlHash() {
        val storage = MigrationStorage(context)
        // The stored key's prefix is the hash of a launching URL, not of the game id, yet
        // resolveAuthKeyHash for game 99 returns that prefix and getAuthData reads through it.
        val urlHash = "http://launch-jp.example:10080/hsp/lnc/".hashCode()
        context.getSharedPreferences("HSPLS", 0).edit().putString("${urlHash}AuthData", "token").commit()

        assertEquals(urlHash, storage.resolveAuthKeyHash("AuthData", "99"))
        assertEquals("token", storage.getAuthData("99"))
        // With no stored guest key, the zone "real" gives the hash of "99_Real", with the zone
        // capitalized.
        assertEquals("99_Real".hashCode(), storage.resolveAuthKeyHash("GuestLoginAuthData", "99", "real"))

        storage.removeAuthData("99")
        assertNull(storage.getAuthData("99"))
    }

    @Test
    fun storageKeepsTheReportQueueTheFinishedMarkerAndTheFailureCounter() {
        val storage = MigrationStorage(context)
        // Items 1, 2, 3 are queued in order: removeFirst takes 1, removeLast takes 3 and 2 is left
        // at the front; removing it empties the queue.
        storage.appendReportItem(JSONObject().put("n", 1))
        storage.appendReportItem(JSONObject().put("n", 2))
        storage.appendReportItem(JSONObject().put("n", 3))
        assertEquals(1, storage.removeFirstReportItem()!!.getInt("n"))
        assertEquals(3, storage.removeLastReportItem()!!.getInt("n"))
        assertEquals(2, storage.getFirstReportItem()!!.getInt("n"))
        storage.removeFirstReportItem()
        assertFalse(storage.hasInternalReport())
        assertNull(storage.getFirstReportItem())

        // Fresh storage reports the migration as unfinished until it is marked finished.
        assertTrue(storage.isMigrationUnfinished())
        storage.markMigrationFinished()
        assertFalse(storage.isMigrationUnfinished())

        // The counter starts from zero, so the first increment returns 1, and clearing resets it.
        assertEquals(1, storage.incrementMultipleFailedCount())
        assertEquals(2, storage.incrementMultipleFailedCount())
        storage.clearMultipleFailedCount()
        assertEquals(1, storage.incrementMultipleFailedCount())
    }

    @Test
    fun cipherRoundTripsAndRefusesShortInput() {
        // The ciphertext has three "]"-separated parts, and a separate instance on the same
        // context decrypts it, so the key does not live only in one instance.
        val cipher = CryptoCipher(context, "AES/CBC/PKCS5Padding")
        val encrypted = cipher.encrypt("Finished")!!

        assertNotEquals("Finished", encrypted)
        assertEquals(3, encrypted.split("]").size)
        assertEquals("Finished", CryptoCipher(context, "AES/CBC/PKCS5Padding").decrypt(encrypted))
        // Input with only two parts decrypts to null, and encrypting an empty string also returns
        // null.
        assertNull(cipher.decrypt("abc]def"))
        assertNull(cipher.encrypt(""))
    }
}
