/*
 * Encrypts and decrypts strings with a PasswordCipher keyed by the app's package name. encrypt and
 * decrypt call the *Safely variants, which call the *Internal methods and turn any exception into
 * a logged warning and a null result. Null or empty input always gives null. Encrypted output
 * packs the ciphertext together with the cipher's IV and salt into one string.
 */
package com.calrilia.android.hsp.migration.api

import android.content.Context
import android.util.Base64
import com.calrilia.android.hsp.migration.crypto.PasswordCipher
import java.nio.charset.Charset

internal class CryptoCipher(context: Context, algorithm: String) {

    private val cipher = PasswordCipher(context.packageName, algorithm)

    private fun decryptInternal(text: String?): String? {
        if (text == null || text.isEmpty()) {
            return null
        }
        val decryptedBytes = cipher.decrypt(text)
        // Bytes are decoded with the cipher's own charsetName. If decrypt returns null, the !!
        // throws, and decryptSafely catches that and returns null.
        return String(decryptedBytes!!, Charset.forName(cipher.charsetName))
    }

    // Result format: encrypted text, IV and salt in Base64, joined by the cipher's separator
    private fun encryptInternal(text: String?): String? {
        if (text == null || text.isEmpty()) {
            return null
        }
        val separator = cipher.separator
        val builder = StringBuilder()
        // NO_PADDING and NO_WRAP keep '=' padding and line breaks out of each part, so the
        // separator remains the only delimiter between the three parts.
        builder.append(Base64.encodeToString(cipher.encrypt(text), Base64.NO_PADDING or Base64.NO_WRAP))
        builder.append(separator)
        builder.append(Base64.encodeToString(cipher.iv, Base64.NO_PADDING or Base64.NO_WRAP))
        builder.append(separator)
        builder.append(Base64.encodeToString(cipher.salt, Base64.NO_PADDING or Base64.NO_WRAP))
        return builder.toString()
    }

    private fun decryptSafely(text: String?): String? {
        try {
            return decryptInternal(text)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("ContentValues", "Exception : ${e.message}")
        }
        return null
    }

    private fun encryptSafely(text: String?): String? {
        return try {
            encryptInternal(text)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("ContentValues", "Exception : ${e.message}")
            null
        }
    }

    /**
     * Returns null for null or empty input and for any failure during decryption.
     */
    fun decrypt(text: String?): String? {
        return try {
            decryptSafely(text)
        } catch (e: Exception) {
            Logger.error("ContentValues", e.message)
            text
        }
    }

    fun encrypt(text: String?): String? {
        return try {
            encryptSafely(text)
        } catch (e: Exception) {
            Logger.error("ContentValues", e.message)
            text
        }
    }
}
