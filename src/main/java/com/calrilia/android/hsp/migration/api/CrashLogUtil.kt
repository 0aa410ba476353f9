/*
 * Maps a zone name to a log endpoint and app key, adds a success or failure suffix to result keys,
 * and checks whether a raw response pair reports success.
 */
package com.calrilia.android.hsp.migration.api

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Util 함수들
 **/

/**
 * TOAST Crash for Android Log API URL
 */
internal fun logUrlFor(zoneType: String): String {
    // Matching ignores case, and any zone other than alpha or beta falls back to the production
    // endpoint.
    return withOriginSetting(when (zoneType.lowercase()) {
        "alpha" -> "https://api-logncrash.alpha-nhncloudservice.com/v2/log"
        "beta" -> "https://api-logncrash.beta-nhncloudservice.com/v2/log"
        else -> "https://api-logncrash.nhncloudservice.com/v2/log"
    })
}

/**
 * Uses the same zone fallback as logUrlFor, so unknown zones get the production key.
 */
internal fun appKeyFor(zoneType: String): String {
    return when (zoneType.lowercase()) {
        "alpha" -> "YOUR_ALPHA_LOG_APP_KEY"
        "beta"  -> "YOUR_BETA_LOG_APP_KEY"
        else    -> "YOUR_LOG_APP_KEY"
    }
}

/**
 * For example, "LOGIN" gives "LOGIN_SUCCESS" or "LOGIN_FAILED", and a null s gives "null_SUCCESS"
 * or "null_FAILED".
 */
private fun appendResultSuffix(s: String?, e: GamebaseException?): String =
    if (Gamebase.isSuccess(e)) "${s}_SUCCESS" else "${s}_FAILED"

fun resultKey(s: String?, e: GamebaseException?): String =
    appendResultSuffix(s, e)

fun Pair<String?, Exception?>.isSuccessResponse(): Boolean {
    // A non-null error always means failure. A null body, bad JSON or a missing
    // header.isSuccessful field all throw inside the try and yield false.
    if (second != null) return false
    return try {
        JSONObject(this.first!!)
            .getJSONObject("header")
            .getBoolean("isSuccessful")
    } catch (e: Exception) {
        false
    }
}
