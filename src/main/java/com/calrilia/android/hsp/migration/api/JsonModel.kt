/*
 * Subclasses print as JSON, since toString returns JsonHelper's output.
 */
package com.calrilia.android.hsp.migration.api

open class JsonModel {
  fun toJsonString(): String = JsonHelper.toJson(this)
  
  override fun toString(): String = toJsonString()
}
