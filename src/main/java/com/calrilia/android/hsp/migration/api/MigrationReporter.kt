/*
 * Builds flat key-value log records describing HSP migration outcomes, posts them as JSON to a
 * zone-specific log endpoint, and keeps a copy in MigrationStorage so that unsent records can be
 * resent later. reportMigrationFailure and handleMigrationFailure choose a result code and hand
 * off to sendMigrationLog. sendMigrationLog gathers device, app and user details, queues the
 * record, posts it, and drops it from the queue on success. retransmitRemainData later drains
 * whatever stayed queued. The storage queue, the failure counter and the device key are the state
 * shared across calls.
 */
package com.calrilia.android.hsp.migration.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.calrilia.android.hsp.migration.GamebaseHSPMigrationConfiguration
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * A singleton, so the mutex covers every caller in the process.
 */
object MigrationReporter {

    /**
     * Serialises the append, post and remove-last steps in sendMigrationLog, and the requeue and
     * remove-first steps in retransmitRemainData, so removeLastReportItem drops the record this
     * call appended and not one queued by a concurrent call.
     */
    private val mutex = Mutex()

    suspend fun reportMigrationFailure(
        context: Context,
        configuration: GamebaseHSPMigrationConfiguration,
        guestUuid: String?,
        lastLoggedInUserId: String?,
        lastLoggedInUserIdpName: String?,
        gamebaseException: GamebaseException,
        migrationPayload: String?
    ): Pair<String?, Exception?> {
        // Unlike handleMigrationFailure, this path never touches the failure counter and sends
        // exactly one record.
        val code = resultKey("GB_HSP_MIGRATION_TOKEN", gamebaseException)
        return sendMigrationLog(
            context, configuration, code,
            guestUuid, lastLoggedInUserId, lastLoggedInUserIdpName, gamebaseException, migrationPayload
        )
    }

    suspend fun handleMigrationFailure(
        context: Context,
        configuration: GamebaseHSPMigrationConfiguration,
        guestUuid: String?,
        lastLoggedInUserId: String?,
        lastLoggedInUserIdpName: String?,
        gamebaseException: GamebaseException,
        migrationPayload: String?
    ): Pair<String?, Exception?> {
        // A storage failure is tolerated. With a null db, the counter, the queue and the stored
        // device key are all skipped, but the report is still posted.
        val db = try { MigrationStorage(context) } catch (_: Exception) { null }

        // After repeated failures, report once and reset the counter
        if (!Gamebase.isSuccess(gamebaseException) && db != null) {
            // The count is kept in storage, so it accumulates across separate calls.
            val failCount = db.incrementMultipleFailedCount()
            Logger.verbose("InternalReportHelper", "incrementMigrationMultipleFailedCount() : $failCount")
            // For example, on the fifth failing call the counter reaches 5, so an extra
            // "GB_HSP_MIGRATION_FAILED_MULTIPLE_TIMES" record is sent and the counter is reset.
            // The sixth failure then starts again at 1.
            if (failCount >= 5) {
                sendMigrationLog(
                    context, configuration, "GB_HSP_MIGRATION_FAILED_MULTIPLE_TIMES",
                    guestUuid, lastLoggedInUserId, lastLoggedInUserIdpName, gamebaseException, migrationPayload
                )
                // The extra record's result is discarded, and the counter resets whether or not
                // that record was delivered.
                db.clearMultipleFailedCount()
            }
        }

        // The normal report is always sent after any extra one, and only its result is returned.
        val code = resultKey("GB_HSP_MIGRATION", gamebaseException)
        return sendMigrationLog(
            context, configuration, code,
            guestUuid, lastLoggedInUserId, lastLoggedInUserIdpName, gamebaseException, migrationPayload
        )
    }

    suspend fun sendMigrationLog(
        context: Context,
        configuration: GamebaseHSPMigrationConfiguration,
        code: String,
        guestUuid: String?,
        lastLoggedInUserId: String?,
        lastLoggedInUserIdpName: String?,
        gamebaseException: GamebaseException?,
        migrationPayload: String?
    ): Pair<String?, Exception?> {
        // Storage is opened here independently, so this method also works when it is called
        // directly rather than through the two wrappers.
        val db = try { MigrationStorage(context) } catch (_: Exception) { null }
        val url = logUrlFor(configuration.gamebaseZoneType)

        // Fixed fields go in first. Optional ones below are added only when present, so absent
        // values are left out rather than sent as null.
        val data = mutableMapOf<String, String>(
            "logType" to "Migration",
            "body" to code,
            "GBStabilityCode" to code,
            "projectName" to appKeyFor(configuration.gamebaseZoneType),
            "logSource" to "hsp-migration-sdk",
            "logVersion" to "v2",
            "createTime" to System.currentTimeMillis().toString(),
            "Platform" to "Android ${Build.VERSION.RELEASE}",
            "HSPLaunchingZone" to configuration.hspLaunchingZone.uppercase(Locale.ROOT),
            "GBPlatform" to "ANDROID",
            "GBGameEngine" to "UNITY",
            "GBDeviceLanguageCode" to Locale.getDefault().language,
            "GBDeviceModel" to Build.MODEL,
            "GBCountryCodeUSIM" to getSimCountryCode(context),
            "GBCountryCodeDevice" to getDeviceCountryCode(),
            "GBMigrationSDKVersion" to "1.4.1",
            "GBProjectAppID" to configuration.gamebaseAppId
        )

        // Optional fields
        getDeviceKey(context, db)?.let { data["GBDeviceKey"] = it }
        getPackageName(context)?.let { data["GBGameID"] = it }
        getAppName(context)?.let { data["GBGameName"] = it }
        getNetworkOperatorName(context)?.let { data["GBCarrier"] = it }
        getNetworkTypeName(context)?.let { data["GBNetworkType"] = it }
        // When getAppVersion returns null, let yields null and run fills in "1.0.0". Otherwise the
        // assignment inside let yields Unit and run is skipped.
        getAppVersion(context)?.let { data["projectVersion"] = it } ?: run {
            data["projectVersion"] = "1.0.0"
        }

        // Last logged in user info
        lastLoggedInUserId?.let {
            data["UserID"] = it
            data["GBLastLoggedInUserID"] = it
        }
        guestUuid?.let { data["GBGuestUUID"] = it }
        lastLoggedInUserIdpName?.let { data["GBLastLoggedInIDP"] = it }

        // Payload / Error info
        migrationPayload?.let { data["txtMigrationPayload"] = it }
        // The level depends only on whether an exception object was passed, not on its content.
        if (gamebaseException != null) {
            data["txtGBException"] = gamebaseException.toJsonString()
            data["logLevel"] = "ERROR"
        } else {
            data["logLevel"] = "INFO"
        }

        mutex.withLock {
            val jsonData = JsonHelper.toJson(data)
            // The record is queued before posting, so if the post fails it stays in storage for
            // retransmitRemainData.
            db?.appendReportItem(JSONObject(jsonData))
            val result = withContext(Dispatchers.Default) {
                HttpClient.requestWithRetry("POST", url, null, null, jsonData)
            }
            // On failure the record stays queued. The result pair is returned either way, so
            // callers see the error without anything being thrown.
            if (result.isSuccessResponse()) {
                db?.removeLastReportItem()
            }
            return result
        }
    }

    // ── Remain data retransmit ──

    suspend fun retransmitRemainData(
        db: MigrationStorage,
        zoneType: String = "real"
    ) {
        // Returns at once on an empty queue. zoneType only selects the endpoint.
        if (!db.hasInternalReport()) {
            Logger.verbose("InternalReportHelper", "checkAndRetransmitRemainData() : Nothing")
            return
        }

        Logger.debug("InternalReportHelper", "checkAndRetransmitRemainData() : Has data")

        val url = logUrlFor(zoneType)
        // The count is taken once, so each record queued at the start is tried at most once per
        // call, and requeued failures cannot make the loop run forever.
        val count = db.getInternalReport().length()

        for (i in 0 until count) {
            if (!db.hasInternalReport()) return

            Logger.verbose("InternalReportHelper", "checkAndRetransmitRemainData : ${i + 1} / $count")
            val item = db.getFirstReportItem()
            if (item != null) {
                // Each send waits ten seconds first, so draining n records takes at least 10·n
                // seconds.
                delay(10_000)
                val result = withContext(Dispatchers.Default) {
                    HttpClient.requestWithRetry("POST", url, null, null, item.toString())
                }
                // A failed record is copied to the tail before the head is removed, which rotates
                // it behind the others. For example, [A, B] with A failing and B succeeding
                // becomes [B, A] and then ends as [A].
                if (!result.isSuccessResponse()) {
                    mutex.withLock { db.appendReportItem(item) }
                }
            }
            // Runs even when firstReportItem is null, so a head entry read as null is dropped
            // instead of stalling the queue.
            mutex.withLock { db.removeFirstReportItem() }
        }
    }

    // ── Helper functions ──

    private fun getDeviceCountryCode(): String {
        val countryCode = Locale.getDefault().country
        // An empty region gives "ZZ", and any other region is upper-cased.
        return (if (countryCode.isEmpty()) "ZZ" else countryCode).uppercase(Locale.ROOT)
    }

    private fun getSimCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCode = tm.simCountryIso
        // Uses the same "ZZ" fallback when the SIM reports no country.
        return (if (countryCode == "") "ZZ" else countryCode).uppercase(Locale.ROOT)
    }

    @Suppress("DEPRECATION")
    private fun getAndroidId(c: Context): String? {
        val androidId = Settings.Secure.getString(c.contentResolver, Settings.Secure.ANDROID_ID)
        // Returns null when the ID is missing or equals either of two fixed values, which leaves
        // getDeviceKey to fall back to a random UUID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && androidId != null &&
            androidId != "0000000000000000" && androidId != "9774d56d682e549c"
        ) {
            return androidId
        }
        return null
    }

    private fun getAppVersion(context: Context): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun getNetworkOperatorName(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName
    }

    @Suppress("DEPRECATION")
    private fun getNetworkTypeName(context: Context?): String? {
        if (context == null) return null
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @SuppressLint("MissingPermission")
        val activeNetwork = cm?.activeNetworkInfo
        // Null when there is no connectivity service or active network, in which case
        // GBNetworkType is omitted.
        return activeNetwork?.typeName
    }

    private fun getPackageName(context: Context): String? {
        return context.applicationInfo.packageName
    }

    private fun getAppName(context: Context): String? {
        return try {
            // Any failure to resolve the label resource yields null, and GBGameName is then
            // omitted.
            context.resources.getString(context.applicationInfo.labelRes)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The key is generated once and saved in storage, so later reports share it. Without storage
     * no key is made and GBDeviceKey is omitted.
     */
    private fun getDeviceKey(context: Context?, db: MigrationStorage?): String? {
        if (context == null || db == null) return null
        var key = db.getDeviceKey()
        if (key.isNullOrEmpty()) {
            key = getAndroidId(context) ?: UUID.randomUUID().toString()
            db.setDeviceKey(key)
        }
        return key
    }
}
