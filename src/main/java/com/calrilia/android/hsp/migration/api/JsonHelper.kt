/*
 * Turns any object, null included, into a JSON string with one shared Gson.
 */
package com.calrilia.android.hsp.migration.api

import com.google.gson.Gson

internal object JsonHelper {
    private val gson: Gson = Gson()
    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }
}
