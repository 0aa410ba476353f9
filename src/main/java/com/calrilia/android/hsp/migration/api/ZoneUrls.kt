/*
 * Builds gateway base URLs from a zone name and a sandbox flag.
 */
package com.calrilia.android.hsp.migration.api

fun isRealZone(zoneType: String?): Boolean =
    zoneType?.equals("real", ignoreCase = true) == true

/**
 * A real zone gets neither a zone label nor a port. Other zones insert the lowercased zone name
 * and add port 21443 in sandbox, or 11443 otherwise.
 */
fun buildBaseUrl(sandbox: Boolean, zoneType: String): String = withOriginSetting(
    "https://" + (if (sandbox) "sandbox-" else "") +
            (if (isRealZone(zoneType)) "api-gamebase." else "api-gamebase." + zoneType.lowercase() + "-") +
            "nhncloudservice.com" +
            (if (!isRealZone(zoneType)) (if (sandbox) ":21443" else ":11443") else ""))

/**
 * When the system property hsp.migration.origin is set (for example "http://127.0.0.1:8080"), it
 * replaces the scheme, host and port of url; unset, url is returned as it is.
 */
internal fun withOriginSetting(url: String): String =
    System.getProperty("hsp.migration.origin")?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it) } ?: url
