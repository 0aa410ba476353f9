/*
 * Writes logcat messages and stack traces at each priority. Every public method drops null input
 * and hands the text to printChunked. printChunked adds the tag-name prefix, applies the enabled
 * switch and splits long text into 2000-character pieces. Turning the switch off only silences
 * priorities below WARN.
 */
package com.calrilia.android.hsp.migration.api

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

object Logger {

    private var tagName: String = "TCGB_HSP"
    private var enabled: Boolean = true

    private val prefix: String
        get() = if (tagName.isNotEmpty()) "[$tagName] " else ""

    val isEnabled: Boolean get() = enabled
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun debug(tag: String, msg: String?) {
        msg?.let { printChunked(Log.DEBUG, tag, it) }
    }

    fun warn(tag: String, msg: String?) {
        msg?.let { printChunked(Log.WARN, tag, it) }
    }

    fun error(tag: String, msg: String?) {
        msg?.let { printChunked(Log.ERROR, tag, it) }
    }

    fun verbose(tag: String, msg: String?) {
        msg?.let { printChunked(Log.VERBOSE, tag, it) }
    }

    fun info(tag: String, msg: String?) {
        msg?.let { printChunked(Log.INFO, tag, it) }
    }

    fun error(tag: String, e: Throwable?) {
        e?.let { printChunked(Log.ERROR, tag, stackTraceOf(it)) }
    }

    fun warn(tag: String, e: Throwable?) {
        e?.let { printChunked(Log.WARN, tag, stackTraceOf(it)) }
    }

    // 로그캣 길이 제한 때문에 2000자 단위로 나누어 출력
    private fun printChunked(priority: Int, tag: String, message: String) {
        // When disabled, VERBOSE, DEBUG and INFO are dropped, but WARN and ERROR still print.
        if (!isEnabled && priority < Log.WARN) return
        var msg = "$prefix$message"
        var remaining = msg.length
        // A 4500-character message prints as 2000, 2000 and 500 characters. remaining goes 4500,
        // 2500, 500, then -1500, which ends the loop.
        while (remaining > 0) {
            if (remaining >= 2000) {
                val logChunk = msg.substring(0, 2000)
                Log.println(priority, tag, logChunk)
                msg = msg.substring(2000)
            } else {
                Log.println(priority, tag, msg)
            }
            remaining -= 2000
        }
    }

    private fun stackTraceOf(t: Throwable): String {
        // UnknownHostException 체크
        var cur: Throwable? = t
        while (cur != null) {
            // An UnknownHostException anywhere in the cause chain yields an empty trace, so only
            // the prefix gets logged.
            if (cur is UnknownHostException) return ""
            cur = cur.cause
        }

        val sw = StringWriter()
        val pw = PrintWriter(sw)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
