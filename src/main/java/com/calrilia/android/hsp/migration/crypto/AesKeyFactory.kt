/*
 * Makes AES keys in two ways. keyFromPassword hashes a string with SHA-256 into a key. deriveKey
 * runs PBKDF2 with HMAC-SHA1 over a char password and a salt. Failures are printed and logged, and
 * the call returns null instead of throwing.
 */
package com.calrilia.android.hsp.migration.crypto

import android.os.Build

import com.calrilia.android.hsp.migration.api.Logger

import java.security.MessageDigest

import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object AesKeyFactory {
    fun deriveKey(password: CharArray?, salt: ByteArray?): SecretKey? = pbkdf2Key(password, salt)

    private fun sha256Key(password: String): SecretKey? {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // toByteArray() with no argument uses UTF-8 in Kotlin.
            digest.update(password.toByteArray())
            // SHA-256 gives 32 bytes, so the key is a 256-bit AES key.
            SecretKeySpec(digest.digest(), "AES")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun keyFromPassword(password: String): SecretKey? = sha256Key(password)

    private fun pbkdf2Key(password: CharArray?, salt: ByteArray?): SecretKey? {
        // A null or empty password or salt returns null before any factory lookup.
        if (password == null || password.isEmpty())
            return null
        if (salt == null || salt.isEmpty())
            return null

        try {
            // The factory algorithm name is chosen by API level, KITKAT being the dividing line.
            val factory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
            else {
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            }
            // 1000 iterations and a 128-bit output, so the returned AES key is 16 bytes.
            val keyspec = PBEKeySpec(password, salt, 1000, 128)
            try {
                val securekey = factory.generateSecret(keyspec)
                val encodeKey: ByteArray = securekey.encoded
                return SecretKeySpec(encodeKey, "AES")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error("AESCipher", "Exception : " + e.message)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("AESCipher", "Exception : " + e.message)
        }

        return null
    }

}
