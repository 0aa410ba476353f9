/*
 * Encrypts a secret key's own bytes with that key and exposes the result as Base64 text, or null
 * if any step fails. Each step catches its own exception, so a failure moves on as null instead of
 * being thrown.
 */
package com.calrilia.android.hsp.migration.crypto

import android.util.Base64

import com.calrilia.android.hsp.migration.api.Logger

import javax.crypto.Cipher
import javax.crypto.SecretKey

class KeyWrapper(secretKey: SecretKey, transformation: String) {
    private val cipher: Cipher?
    val encodedKey: String?

    init {
        // If getInstance fails, cipher stays null and the !! below throws; that catch turns it
        // into a null result.
        cipher = try {
            Cipher.getInstance(transformation)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("CipherPassword", "Exception : ${e.message}")
            null
        }
        // Encrypts the key's own bytes with itself
        val encryptedKey: ByteArray? = try {
            cipher!!.init(Cipher.ENCRYPT_MODE, secretKey)
            cipher.doFinal(secretKey.encoded)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("CipherPassword", "Exception : ${e.message}")
            null
        }

        // Base64.DEFAULT adds line breaks to its output, and they stay part of encodedKey.
        encodedKey = try {
            Base64.encodeToString(encryptedKey!!, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("CipherPassword", "Exception : ${e.message}")
            null
        }
    }
}
