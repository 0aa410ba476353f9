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
fun buildBaseUrl(sandbox: Boolean, zoneType: String): String =
    "https://" + (if (sandbox) "sandbox-" else "") +
            (if (isRealZone(zoneType)) "api-gamebase." else "api-gamebase." + zoneType.lowercase() + "-") +
            "nhncloudservice.com" +
            (if (!isRealZone(zoneType)) (if (sandbox) ":21443" else ":11443") else "")
