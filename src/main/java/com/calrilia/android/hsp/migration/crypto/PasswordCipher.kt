/*
 * Encrypts strings with AES under a key that PBKDF2 derives for each call from a password-based
 * secret, and decrypts text that carries its own IV and salt. The constructor turns the password
 * into a SHA-256 key, wraps it with KeyWrapper and keeps the Base64 text as the PBKDF2 password.
 * encrypt draws a new salt and IV, stores them in salt and iv, and returns only the raw
 * ciphertext. A caller therefore reads salt and iv right after each encrypt to build the Base64
 * "data]iv]salt" text that decrypt parses.
 */
package com.calrilia.android.hsp.migration.crypto

import android.util.Base64

import java.nio.charset.Charset
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

class PasswordCipher(password: String, val transformation: String) {
    val charsetName = "UTF-8"
    val separator = "]"
    private val algorithm = "AES"
    /**
     * Null when hashing or wrapping failed; deriveKey then returns no key for encrypt or decrypt.
     */
    private val cipherPassword: CharArray?
    private val cipher: Cipher = Cipher.getInstance(transformation)
    /**
     * Overwritten by every encrypt call, so these hold only the most recent call's values.
     */
    var salt: ByteArray? = null
    var iv: ByteArray? = null

    init {
        // The PBKDF2 password is the Base64 form of the SHA-256 key encrypted with itself
        cipherPassword = AesKeyFactory.keyFromPassword(password)?.let {
            KeyWrapper(it, algorithm).encodedKey?.toCharArray()
        }
    }

    private fun initCipher() {
        val r = SecureRandom()
        // The salt is 8 random bytes and the IV is one cipher block, for example 16 bytes for AES.
        val sr = ByteArray(8)
        r.nextBytes(sr)
        salt = sr

        val key = AesKeyFactory.deriveKey(cipherPassword, sr)

        val iv = ByteArray(cipher.blockSize)
        r.nextBytes(iv)
        this.iv = iv

        val ivSpec = IvParameterSpec(iv)

        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)
    }

    fun encrypt(plainText: String): ByteArray {
        // Every call re-initialises the shared cipher with a new salt and IV, so two encryptions
        // of the same text differ.
        initCipher()

        return cipher.doFinal(plainText.toByteArray(Charset.forName(charsetName)))
    }

    fun decrypt(encodedData: String): ByteArray? {
        // Encoded layout: data, IV and salt, each in Base64, joined by the separator
        val dataArray = encodedData.split(separator)
        // Fewer than three parts returns null instead of throwing, and parts after the third are
        // ignored.
        if (dataArray.size < 3) {
            return null
        }

        var cipheredData = Base64.decode(dataArray[0], Base64.DEFAULT)
        val initVec = Base64.decode(dataArray[1], Base64.DEFAULT)
        val saltVec = Base64.decode(dataArray[2], Base64.DEFAULT)

        // A separate Cipher instance leaves the shared encryption cipher and its stored salt and
        // IV untouched.
        val cipher = Cipher.getInstance(transformation)
        val ivSpec = IvParameterSpec(initVec)

        val secretKey = AesKeyFactory.deriveKey(cipherPassword, saltVec)

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)

        return cipher.doFinal(cipheredData)
    }
}
