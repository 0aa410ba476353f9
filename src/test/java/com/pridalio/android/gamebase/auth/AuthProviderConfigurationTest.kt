/*
 * Builds AuthProviderConfiguration from three launching sections, sdk, idp and remote, and checks
 * that each getter reads its own section. Missing sections give null, false or empty maps. The
 * tests also show how the idp's additional JSON is parsed and merged with user info. The idp
 * fixture carries login web view colors in two formats and a channel list with blank and duplicate
 * entries, to show how these are normalized.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.language.LocalizedStringContainer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 9: the Gamebase core builds the configuration from launching data.
 */
@RunWith(RobolectricTestRunner::class)
class AuthProviderConfigurationTest {

    /**
     * isSandbox is the string "true" here while isDebugMode is a boolean. The test expects
     * isSandbox to be false, so the string is not read as true.
     */
    private val sdk = mapOf<String, Any>(
        "appName" to "Belsavia", "deviceLanguageCode" to "ko", "displayLanguageCode" to "en", "zoneType" to "alpha",
        "isDebugMode" to true, "isSandbox" to "true", "guestAccessToken" to "guest", "gbidClientId" to "gbid",
        "gamebaseLoginUrl" to "https://login.example"
    )

    /**
     * The channels include a blank region, a blank client id and two KR entries. Only KR remains,
     * with the later value kr-2.
     */
    private fun idp(additional: String?) = mutableMapOf<String, Any>(
        "clientId" to "client", "clientSecret" to "secret", "serviceId" to "service", "callbackUrl" to "app://callback",
        "loginWebView" to mapOf("title" to "Login", "titleBgColor" to "FF8800", "titleTextColor" to "#11223380"),
        "channels" to listOf(
            mapOf("region" to "KR", "clientId" to "kr-1"), mapOf("region" to "", "clientId" to "none"),
            mapOf("region" to "JP", "clientId" to ""), mapOf("region" to "KR", "clientId" to "kr-2")
        )
    ).apply { additional?.let { put("additional", it) } }

    private val remote = mapOf<String, Any>("log" to mapOf("level" to "debug"))

    @Test
    fun gettersAnswerFromTheirSections() {
        val configuration = AuthProviderConfiguration("kakaogame", sdk, idp(null), remote)
        // The third-IdP code and token kind belong to no section and are set through putValue.
        configuration.putValue(AuthProviderConfiguration.THIRD_IDP_CODE, "kakao")
        configuration.putValue(AuthProviderConfiguration.TOKEN_KIND, "access")

        assertEquals("kakaogame", configuration.providerName)
        assertEquals(listOf("Belsavia", "ko", "en", "alpha", "guest", "gbid", "https://login.example"), listOf(
            configuration.appName, configuration.deviceLanguageCode, configuration.displayLanguageCode,
            configuration.zoneType, configuration.guestAccessToken, configuration.gbidClientId, configuration.gamebaseLoginUrl))
        assertTrue(configuration.isDebugMode)
        assertFalse(configuration.isSandbox)
        assertEquals(listOf("client", "secret", "service", "app://callback", "Login"), listOf(
            configuration.clientId, configuration.clientSecret, configuration.serviceId, configuration.callbackUrl, configuration.title))
        // A six-digit color gets an FF alpha prefix, so FF8800 becomes #FFFF8800. #RRGGBBAA is
        // rewritten as #AARRGGBB, so #11223380 becomes #80112233.
        assertEquals("#FFFF8800", configuration.titleBgColor)
        assertEquals("#80112233", configuration.titleTextColor)
        assertEquals(mapOf("level" to "debug"), configuration.logSettings)
        assertEquals("kakao", configuration.thirdIdPCode)
        assertEquals("access", configuration.tokenKind)
        assertEquals(mapOf("KR" to "kr-2"), configuration.channelClientIds)
        // toString gives JSON with the idp section under launching.app.idP.
        assertEquals("client", JSONObject(configuration.toString()).getJSONObject("launching.app.idP").getString("clientId"))
    }

    @Test
    fun missingSectionsAndOddValuesGiveNullFalseOrEmpty() {
        val empty = AuthProviderConfiguration("kakaogame", null, null, null)
        assertNull(empty.appName)
        assertNull(empty.clientId)
        assertNull(empty.titleBgColor)
        assertNull(empty.logSettings)
        assertFalse(empty.isDebugMode)
        assertEquals(emptyMap<String, Any>(), empty.additional)
        assertEquals(emptyMap<String, String>(), empty.channelClientIds)

        // A three-digit color fits neither form and is returned unchanged.
        val idp = idp(null).apply { put("loginWebView", mapOf("titleBgColor" to "FFF")) }
        assertEquals("FFF", AuthProviderConfiguration("kakaogame", null, idp, null).titleBgColor)

        // A blank or null provider name throws IllegalArgumentException.
        val failures = listOf("", null).map { runCatching { AuthProviderConfiguration(it, sdk, null, null) }.exceptionOrNull() }
        assertTrue(failures.all { it is IllegalArgumentException })

        // With no container set the getter throws NullPointerException. After one is set, the
        // getter returns that same object.
        assertTrue(runCatching { empty.localizedStringContainer }.exceptionOrNull() is NullPointerException)
        val container = LocalizedStringContainer()
        empty.setLocalizedStringContainer(container)
        assertSame(container, empty.localizedStringContainer)
    }

    @Test
    fun additionalJsonIsParsedAndMergedInBothPrecedences() {
        // additional is a JSON string in the idp section and becomes nested maps.
        val configuration = AuthProviderConfiguration("kakaogame", null, idp("""{"a":1,"b":{"c":2}}"""), null)
        assertEquals(mapOf("a" to 1, "b" to mapOf("c" to 2)), configuration.additional)

        // With user info {a:9, user:true}, idp-first keeps a=1 and user-first takes a=9. A key
        // found in only one source appears in both merges.
        configuration.setAdditionalInfo(mapOf("a" to 9, "user" to true))
        assertEquals(mapOf("a" to 1, "b" to mapOf("c" to 2), "user" to true), configuration.mergedInfoIdpFirst)
        assertEquals(mapOf("a" to 9, "b" to mapOf("c" to 2), "user" to true), configuration.mergedInfoUserFirst)

        configuration.setAdditionalInfo(null)
        // A null user info leaves the user-first merge equal to additional alone.
        assertEquals(configuration.additional, configuration.mergedInfoUserFirst)

        // Broken JSON gives an empty map rather than an error.
        assertEquals(emptyMap<String, Any>(), AuthProviderConfiguration("kakaogame", null, idp("{broken"), null).additional)
    }
}
