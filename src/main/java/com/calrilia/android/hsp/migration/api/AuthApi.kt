/*
 * Calls two gateway endpoints on the Default dispatcher. One fetches app terms for a device
 * country and language. The other exchanges an access token for a member token. Both build the
 * host with buildBaseUrl and leave sending and retries to HttpClient. Each returns that
 * client's response and error pair unchanged.
 */
package com.calrilia.android.hsp.migration.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 인증 관련 API
 */
internal object AuthApi {

    /**
     * 앱 약관 조회 API
     */
    suspend fun fetchTerms(
        appKey: String,
        deviceCountryCode: String,
        deviceLanguage: String,
        zoneType: String = "real",
        sandbox: Boolean = false
    ) : Pair<String?, Exception?> = withContext(Dispatchers.Default) {
        val baseUrl = buildBaseUrl(sandbox, zoneType)
        val url = "$baseUrl/tcgb-launching/v1.3/apps/$appKey/terms"
        val params = mapOf(
            "deviceCountryCode" to deviceCountryCode,
            "deviceLanguage" to deviceLanguage
        )

        HttpClient.requestWithRetry(
            method = "GET",
            stringUrl = url,
            params = params,
        )
    }

    suspend fun fetchMemberToken(
        appKey: String,
        accessToken: String,
        tokenType: String = "TOAST",
        zoneType: String = "real",
        sandbox: Boolean = false
    ) : Pair<String?, Exception?> = withContext(Dispatchers.Default) {

        // accessToken을 '^'로 나눈 세 번째 값을 사용, 없으면 원래 값을 그대로 사용
        val hspAccessToken = try {
            // "a^b^c" gives "c", and a token with more parts still uses only the third. "a^b" has
            // no index 2, so the whole token is sent.
            accessToken.split("^")[2]
        } catch (_: IndexOutOfBoundsException) {
            accessToken
        }

        val baseUrl = buildBaseUrl(sandbox, zoneType)
        val url = "$baseUrl/tcgb-gateway/v1.3/apps/$appKey/members/tokens"
        val body = mapOf(
            "hspAccessToken" to hspAccessToken,
            "tokenType" to tokenType,
            "osCode" to "AOS"
        )

        // The token, token type and OS code go in the body, which is why params is null.
        HttpClient.requestWithRetry(
            method = "POST",
            stringUrl = url,
            params = null,
            formParams = body,
        )
    }
}
