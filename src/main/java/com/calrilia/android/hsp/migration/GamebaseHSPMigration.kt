/*
 * Defines private payload keys and the shared logging TAG for the migration code, plus a helper
 * that reads the device country code.
 */
package com.calrilia.android.hsp.migration

import java.util.Locale

private const val DOMAIN = "com.calrilia.android.hsp.migration.GamebaseHSPMigration"
private const val PAYLOAD_KEY_ERROR_OCCURRENCE = "errorOccurrence"
private const val PAYLOAD_KEY_ACCESS_TOKEN = "HSPAccessToken"
private const val PAYLOAD_KEY_SERVER_RESPONSE = "serverResponse"
private const val PAYLOAD_KEY_RESPONSE_TIME = "responseTime"
internal const val TAG = "GamebaseHSPMigration"

/**
 * Reads the country from the default Locale and falls back to "ZZ" when it is empty. The result is
 * upper-cased with Locale.ROOT so locale-specific casing rules do not apply, for example "kr"
 * becomes "KR".
 */
private fun getCountryCodeOfDevice(): String {
    var countryCode = Locale.getDefault().country
    if (countryCode.isEmpty()) {
        countryCode = "ZZ"
    }
    return countryCode.toUpperCase(Locale.ROOT)
}
