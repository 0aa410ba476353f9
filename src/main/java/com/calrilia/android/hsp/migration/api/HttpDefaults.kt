/*
 * Sets the defaults HttpClient uses: JSON body encoding and UTF-8 for body bytes and the
 * Content-Type charset.
 */
package com.calrilia.android.hsp.migration.api

import com.calrilia.android.hsp.migration.api.HttpClient.BodyType
import java.nio.charset.Charset

internal object HttpDefaults {
    val defaultBodyType: BodyType = BodyType.JSON
    val defaultCharset: Charset = Charset.forName("UTF-8")
}
