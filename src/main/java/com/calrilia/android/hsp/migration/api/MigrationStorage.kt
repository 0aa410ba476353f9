/*
 * Reads, copies and clears values kept in five SharedPreferences stores: legacy auth and agreement
 * stores, a target store of plain and encrypted strings, and the migration's own state. The GDPR
 * flag, the finished marker and the internal report go through one shared cipher, so callers see
 * plaintext. The internal report is one encrypted JSON array string. Every read decrypts and
 * parses it whole, and every add or remove rebuilds the array and re-saves it through
 * saveInternalReport. Legacy auth entries are found through resolveAuthKeyHash, which every read
 * or removal of them calls first.
 */
package com.calrilia.android.hsp.migration.api

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class MigrationStorage(context: Context) {
  
  // SharedPreferences 인스턴스
  private val defaultPrefs = context.getSharedPreferences("com.ixrorio.hsp", Context.MODE_PRIVATE)
  private val packagePrefs = context.getSharedPreferences("com.ixrorio.hsp.${context.packageName}", Context.MODE_PRIVATE)
  private val hsplsPrefs = context.getSharedPreferences("HSPLS", Context.MODE_PRIVATE)
  private val gamebasePrefs = context.getSharedPreferences("com.pridalio.gamebase", Context.MODE_PRIVATE)
  private val migrationPrefs = context.getSharedPreferences("com.calrilia.android.hsp.migration", Context.MODE_PRIVATE)
  
  /**
   * One instance serves every encrypt and decrypt in this class, so values it writes are read back
   * with the same transformation.
   */
  private val cipher = CryptoCipher(context, "AES/CBC/PKCS5Padding")
  
  /**
   * Passes the application context rather than the Activity itself.
   */
  constructor(activity: Activity) : this(activity.applicationContext)
  
  /**
   * Only the first character changes: "real" becomes "Real". An empty string or "Real" comes back
   * unchanged, and Locale.ROOT keeps the result the same on every device locale.
   */
  private fun capitalize(str: String): String {
    return if (str.isNotEmpty() && str[0].isLowerCase()) {
      str.substring(0, 1).uppercase(Locale.ROOT) + str.substring(1)
    } else {
      str
    }
  }
  
  /**
   * The removed key is the resolved hash plus the suffix, so this hits whichever prefix form the
   * stored entry actually uses.
   */
  fun removeAuthData(gameId: String, launchingZone: String = "Real") {
    val key = resolveAuthKeyHash("AuthData", gameId, launchingZone)
    removePreference(hsplsPrefs, "${key}AuthData")
  }
  
  fun removeGuestLoginAuthData(gameId: String, launchingZone: String = "Real") {
    val key = resolveAuthKeyHash("GuestLoginAuthData", gameId, launchingZone)
    removePreference(hsplsPrefs, "${key}GuestLoginAuthData")
  }
  
  fun getDeviceKey(): String? = getGamebaseValue("device_key")
  
  fun getGuestUuid(): String? = getGamebaseValue("guest_uuid")
  
  fun getLastReportItem(): JSONObject? {
    val incidentsJson = getInternalReport()
    return if (incidentsJson.isNull(incidentsJson.length() - 1)) {
      null
    } else {
      incidentsJson[incidentsJson.length() - 1] as JSONObject
    }
  }
  
  /**
   * A missing, empty, undecryptable or unparsable stored value all give an empty array rather than
   * an exception.
   */
  fun getInternalReport(): JSONArray {
    if (!hasInternalReport()) {
      return JSONArray()
    }
    
    val reportData = migrationPrefs.getString("GamebaseHSPMigrationInternalReport", null)
    if (reportData.isNullOrEmpty()) {
      return JSONArray()
    }
    
    val decrypted = cipher.decrypt(reportData)
    if (decrypted.isNullOrEmpty()) {
      return JSONArray()
    }
    
    return try {
      JSONArray(decrypted)
    } catch (e: Exception) {
      JSONArray()
    }
  }
  
  /**
   * With no stored key the count starts at 1. Otherwise a stored 3 becomes 4, which is saved and
   * returned.
   */
  fun incrementMultipleFailedCount(): Int {
    if (!migrationPrefs.contains("GamebaseHSPMigrationMultipleFailedCount")) {
      saveMultipleFailedCount(1)
      return 1
    }
    
    val newCount = migrationPrefs.getInt("GamebaseHSPMigrationMultipleFailedCount", 0) + 1
    saveMultipleFailedCount(newCount)
    return newCount
  }
  
  /**
   * True only when the stored string decrypts to "Y" in any letter case. A missing key gives
   * false.
   */
  fun isGdprAgreed(): Boolean {
    if (!defaultPrefs.contains("hsp.gdpr_agreed_enc")) {
      return false
    }
    
    val encryptedAgreed = defaultPrefs.getString("hsp.gdpr_agreed_enc", null)
    val decrypted = cipher.decrypt(encryptedAgreed)
    return decrypted.equals("Y", ignoreCase = true)
  }
  
  fun isAuthAgreed(): Boolean {
    return if (!packagePrefs.contains("auth.agreement")) {
      false
    } else {
      packagePrefs.getBoolean("auth.agreement", false)
    }
  }
  
  /**
   * True when the key is missing or empty, or when it decrypts to anything other than "Finished",
   * ignoring case. It turns false only after markMigrationFinished.
   */
  fun isMigrationUnfinished(): Boolean {
    if (!migrationPrefs.contains("GamebaseHSPMigrationFinished")) {
      return true
    }
    
    val encryptedFinished = migrationPrefs.getString("GamebaseHSPMigrationFinished", null)
    return if (encryptedFinished.isNullOrEmpty()) {
      true
    } else {
      !cipher.decrypt(encryptedFinished).equals("Finished", ignoreCase = true)
    }
  }
  
  fun hasInternalReport(): Boolean {
    return migrationPrefs.contains("GamebaseHSPMigrationInternalReport")
  }
  
  /**
   * Copies every element except the last. On an empty array the loop runs zero times and the empty
   * save deletes the key. The item returned is the one read before the rewrite.
   */
  fun removeLastReportItem(): JSONObject? {
    val lastItem = getLastReportItem()
    val currentReport = getInternalReport()
    val newReport = JSONArray()
    
    for (i in 0 until currentReport.length() - 1) {
      newReport.put(currentReport[i])
    }
    
    saveInternalReport(newReport)
    return lastItem
  }
  
  fun clearAgreements() {
    removePreference(defaultPrefs, "hsp.gdpr_agreed_enc")
    removePreference(packagePrefs, "auth.agreement")
  }
  
  fun markMigrationFinished() {
    val encrypted = cipher.encrypt("Finished")
    migrationPrefs.edit {
      putString("GamebaseHSPMigrationFinished", encrypted)
    }
  }
  
  /**
   * For example, gameId "123" with zone "real" is checked as the hash of "123_Real" followed by
   * preferenceKey in HSPLS. If that key is absent, the hash of each launch URL below is tried in
   * list order, and the first present key wins. If none matches, the default hash is returned.
   */
  fun resolveAuthKeyHash(preferenceKey: String, gameId: String, launchingZone: String = "Real"): Int {
    val capitalizedZone = capitalize(launchingZone)
    val defaultHash = "${gameId}_$capitalizedZone".hashCode()
    
    if (hsplsPrefs.contains("$defaultHash$preferenceKey")) {
      return defaultHash
    }
    
    val commonDomains = arrayListOf(
      "https://launch-global.example:10443/hsp/lnc/",
      "http://launch-cc1.example:10080/hsp/lnc/",
      "http://launch-cc2.example/hsp/lnc/",
      "http://launch-gb.example:10080/hsp/lnc/",
      "https://alpha-launch-global.example:10443/hsp/lnc/",
      "http://launch-partner1.example:10080/hsp/lnc/",
      "http://alpha-launch-partner2.example:10080/hsp/lnc/",
      "http://launch-partner2.example:10080/hsp/lnc/",
      "http://203.0.113.104:10080/hsp/lnc/",
      "http://launch-jp.example:10080/hsp/lnc/"
    )
    
    // Fall back to keys prefixed with the hash of a known launching URL
    for (domain in commonDomains) {
      val domainKey = domain.hashCode()
      if (hsplsPrefs.contains("$domainKey$preferenceKey")) {
        return domainKey
      }
    }
    
    return defaultHash
  }
  
  fun putEncryptedString(key: String, value: String) {
    val encrypted = cipher.encrypt(value)
    gamebasePrefs.edit {
      putString(key, encrypted)
    }
  }
  
  fun putString(key: String, value: String) {
    gamebasePrefs.edit {
      putString(key, value)
    }
  }
  
  /**
   * The stored value is either a JSON object holding GUEST_UUID or the bare value itself. Text
   * containing GUEST_UUID that fails to parse gives null.
   */
  fun getGuestUuidFor(gameId: String, launchingZone: String = "Real"): String? {
    val key = resolveAuthKeyHash("GuestLoginAuthData", gameId, launchingZone)
    val prefKey = "${key}GuestLoginAuthData"
    
    if (!hsplsPrefs.contains(prefKey)) return null
    
    val encryptedDeviceData = hsplsPrefs.getString(prefKey, null)
    if (encryptedDeviceData.isNullOrEmpty()) return null
    
    return if (encryptedDeviceData.contains("GUEST_UUID")) {
      try {
        JSONObject(encryptedDeviceData).getString("GUEST_UUID")
      } catch (e: Exception) {
        null
      }
    } else {
      encryptedDeviceData
    }
  }
  
  /**
   * Drops index 0. An empty or one-element report is saved as empty, which deletes the key.
   */
  fun removeFirstReportItem(): JSONObject? {
    val firstItem = getFirstReportItem()
    val currentReport = getInternalReport()
    
    val newReport = JSONArray()
    for (i in 1 until currentReport.length()) {
      newReport.put(currentReport[i])
    }
    
    saveInternalReport(newReport)
    return firstItem
  }
  
  /**
   * On an empty array isNull(0) is true, so this returns null instead of indexing.
   */
  fun getFirstReportItem(): JSONObject? {
    val incidentsJson = getInternalReport()
    return if (incidentsJson.isNull(0)) {
      null
    } else {
      incidentsJson[0] as JSONObject
    }
  }
  
  /**
   * Stored unencrypted in the target store, under the key getGuestUuid reads.
   */
  fun setGuestUuid(value: String) {
    putString("guest_uuid", value)
  }
  
  /**
   * Stored unencrypted, under the key getDeviceKey reads.
   */
  fun setDeviceKey(value: String) {
    putString("device_key", value)
  }
  
  fun clearMultipleFailedCount() {
    removePreference(migrationPrefs, "GamebaseHSPMigrationMultipleFailedCount")
  }
  
  fun clearMigrationPrefs() {
    migrationPrefs.edit { clear() }
  }
  
  /**
   * Clears only the three legacy stores. The target store and the migration store keep their data.
   */
  fun clearAllPreferences() {
    defaultPrefs.edit { clear() }
    packagePrefs.edit { clear() }
    hsplsPrefs.edit { clear() }
  }
  
  fun getAuthData(gameId: String, launchingZone: String = "Real"): String? {
    val key = resolveAuthKeyHash("AuthData", gameId, launchingZone)
    return hsplsPrefs.getString("${key}AuthData", null)
  }
  
  /**
   * A null or empty key returns null without touching the store.
   */
  fun getGamebaseValue(key: String?): String? {
    if (key.isNullOrEmpty()) return null
    
    return if (gamebasePrefs.contains(key)) {
      gamebasePrefs.getString(key, null)
    } else {
      null
    }
  }
  
  /**
   * The old value is always removed first, so an empty array leaves no key and hasInternalReport
   * then returns false.
   */
  fun saveInternalReport(jsonArray: JSONArray) {
    val encrypted = cipher.encrypt(jsonArray.toString())
    removePreference(migrationPrefs, "GamebaseHSPMigrationInternalReport")
    
    if (jsonArray.length() < 1) return
    
    migrationPrefs.edit {
      putString("GamebaseHSPMigrationInternalReport", encrypted)
    }
  }
  
  /**
   * Rebuilds the array with newData last, then re-encrypts the whole report.
   */
  fun appendReportItem(newData: JSONObject) {
    val currentData = getInternalReport()
    val updatedData = JSONArray()
    
    for (i in 0 until currentData.length()) {
      updatedData.put(currentData[i])
    }
    updatedData.put(newData)
    saveInternalReport(updatedData)
  }
  
  private fun saveMultipleFailedCount(count: Int) {
    migrationPrefs.edit {
      putInt("GamebaseHSPMigrationMultipleFailedCount", count)
    }
  }
  
  /**
   * Skips null, empty or absent keys, so no edit is opened for nothing.
   */
  fun removePreference(pref: SharedPreferences, key: String?) {
    if (key.isNullOrEmpty()) return
    if (!pref.contains(key)) return
    pref.edit { remove(key) }
  }
  
  fun clearGamebasePrefs() {
    gamebasePrefs.edit { clear() }
  }
}
