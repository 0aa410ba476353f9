/*
 * Moves a game's HSP login data to the Gamebase store. migrate exchanges the HSP token left on the
 * device for a Gamebase member at the gateway, writes the member to the Gamebase store, marks the
 * migration finished and reports failures to the log endpoint; reset undoes what it wrote. Both
 * answer on the main thread. Also defines the private payload keys and the shared logging TAG,
 * plus a helper that reads the device country code.
 */
package com.calrilia.android.hsp.migration

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calrilia.android.hsp.migration.api.ApiException
import com.calrilia.android.hsp.migration.api.AuthApi
import com.calrilia.android.hsp.migration.api.Logger
import com.calrilia.android.hsp.migration.api.MigrationReporter
import com.calrilia.android.hsp.migration.api.MigrationStorage
import com.calrilia.android.hsp.migration.api.isSuccessResponse
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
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
    return countryCode.uppercase(Locale.ROOT)
}

/**
 * Receives the outcome of migrate or reset: the JSON of a GamebaseException whose code is
 * GamebaseError.SUCCESS when it worked.
 */
fun interface GamebaseHSPMigrationCallback {
    fun onResult(gamebaseResult: String)
}

object GamebaseHSPMigration {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reports left queued by earlier runs are sent in the background, without holding up the
     * answer, through a storage of their own (a storage's cipher serves one thread). A finished
     * migration answers success at once and does nothing else.
     */
    @JvmStatic
    fun migrate(activity: Activity, configuration: GamebaseHSPMigrationConfiguration, callback: GamebaseHSPMigrationCallback) {
        val context = activity.applicationContext
        val storage = MigrationStorage(context)
        scope.launch { MigrationReporter.retransmitRemainData(MigrationStorage(context), configuration.gamebaseZoneType) }

        if (!storage.isMigrationUnfinished()) {
            Logger.debug(TAG, "migrate() : already finished")
            answer(callback, null)
            return
        }
        scope.launch { answer(callback, runMigration(context, storage, configuration)) }
    }

    /**
     * Clears the migration's own state and the Gamebase store, so that a later migrate runs again.
     */
    @JvmStatic
    fun reset(activity: Activity, callback: GamebaseHSPMigrationCallback) {
        val storage = MigrationStorage(activity)
        storage.clearMigrationPrefs()
        storage.clearGamebasePrefs()
        answer(callback, null)
    }

    /**
     * Returns null on success. Without an HSP login on the device there is nothing to exchange, and
     * the migration finishes with the guest UUID alone.
     */
    private suspend fun runMigration(
        context: Context,
        storage: MigrationStorage,
        configuration: GamebaseHSPMigrationConfiguration
    ): GamebaseException? {
        val hspToken = storage.getAuthData(configuration.hspGameId, configuration.hspLaunchingZone)
        val guestUuid = storage.getGuestUuidFor(configuration.hspGameId, configuration.hspLaunchingZone)

        if (!hspToken.isNullOrEmpty()) {
            if (configuration.termsAgreedUser || storage.isGdprAgreed() || storage.isAuthAgreed()) {
                val startTime = System.currentTimeMillis()
                val terms = AuthApi.fetchTerms(configuration.gamebaseAppId, getCountryCodeOfDevice(),
                    Locale.getDefault().language, configuration.gamebaseZoneType, configuration.gamebaseSandbox)
                if (!terms.isSuccessResponse()) {
                    return reportFailure(context, configuration, guestUuid, "fetchTerms", hspToken, terms, startTime, false)
                }
                storage.putString("agreed_terms", terms.first!!)
            }

            val startTime = System.currentTimeMillis()
            val memberToken = AuthApi.fetchMemberToken(configuration.gamebaseAppId, hspToken,
                configuration.domain.name, configuration.gamebaseZoneType, configuration.gamebaseSandbox)
            if (!memberToken.isSuccessResponse()) {
                return reportFailure(context, configuration, guestUuid, "fetchMemberToken", hspToken, memberToken, startTime, true)
            }
            val response = JSONObject(memberToken.first!!)
            storage.putEncryptedString("access_token", response.getJSONObject("token").getString("accessToken"))
            storage.putString("user_id", response.getJSONObject("member").getString("userId"))
        }

        guestUuid?.let { storage.setGuestUuid(it) }
        storage.markMigrationFinished()
        if (!configuration.keepHspData) {
            storage.removeAuthData(configuration.hspGameId, configuration.hspLaunchingZone)
            storage.removeGuestLoginAuthData(configuration.hspGameId, configuration.hspLaunchingZone)
            storage.clearAgreements()
        }
        Logger.debug(TAG, "migrate() : finished")
        return null
    }

    /**
     * The error takes the code and message of the gateway's failed header, or of the request's
     * exception. A failed token exchange is reported as such before the outcome is.
     */
    private suspend fun reportFailure(
        context: Context,
        configuration: GamebaseHSPMigrationConfiguration,
        guestUuid: String?,
        step: String,
        hspToken: String,
        result: Pair<String?, Exception?>,
        startTime: Long,
        tokenStep: Boolean
    ): GamebaseException {
        val header = result.first?.let { JSONObject(it).optJSONObject("header") }
        val error = if (header != null) {
            GamebaseException(DOMAIN, header.optInt("resultCode"), header.optString("resultMessage"))
        } else {
            GamebaseException(DOMAIN, (result.second as? ApiException)?.code ?: -1, result.second?.message, result.second)
        }
        Logger.warn(TAG, "migrate() : $step failed : ${error.toJsonString()}")

        val payload = JSONObject()
            .put(PAYLOAD_KEY_ERROR_OCCURRENCE, step)
            .put(PAYLOAD_KEY_ACCESS_TOKEN, hspToken)
            .put(PAYLOAD_KEY_SERVER_RESPONSE, result.first ?: result.second?.message)
            .put(PAYLOAD_KEY_RESPONSE_TIME, System.currentTimeMillis() - startTime)
            .toString()
        if (tokenStep) {
            MigrationReporter.reportMigrationFailure(context, configuration, guestUuid, null, null, error, payload)
        }
        MigrationReporter.handleMigrationFailure(context, configuration, guestUuid, null, null, error, payload)
        return error
    }

    private fun answer(callback: GamebaseHSPMigrationCallback, error: GamebaseException?) {
        val result = error ?: GamebaseException(DOMAIN, GamebaseError.SUCCESS, "success")
        mainHandler.post { callback.onResult(result.toJsonString()) }
    }
}
