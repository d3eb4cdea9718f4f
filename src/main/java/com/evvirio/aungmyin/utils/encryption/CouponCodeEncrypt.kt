/*
 * Computes an HMAC-SHA256 of a string, keyed with a secret returned by a native function, and
 * returns it as lowercase hex. The native library must be loaded by the object's init block before
 * that function can run, and algorithm or key errors are rethrown as SignatureException.
 */
package com.evvirio.aungmyin.utils.encryption

import com.evvirio.aungmyin.utils.DebuggingLog
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.util.Formatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object CouponCodeEncrypt {
    private const val HASH_ALGORITHM = "HmacSHA256"
    private external fun getCouponEncryptKey(): String

    @Suppress("unused")
    @Throws(SignatureException::class)
    fun encrypt(text: String): String {
        try {
            val key = getCouponEncryptKey()
            val hash = Mac.getInstance(HASH_ALGORITHM).apply {
                init(SecretKeySpec(key.toByteArray(), HASH_ALGORITHM))
            }
            val hexBytes = hash.doFinal(text.toByteArray())
            return toHexString(hexBytes)
        } catch (e: NoSuchAlgorithmException) {
            throw SignatureException("error building signature, no such algorithm in device $HASH_ALGORITHM")
        } catch (e: InvalidKeyException) {
            DebuggingLog.logError("Invalid Key $e")
            throw SignatureException("error building signature, invalid key $HASH_ALGORITHM")
        }
    }

    private fun toHexString(bytes: ByteArray): String {
        val formatter = Formatter(StringBuilder(bytes.size * 2))

        for (b in bytes) {
            // A negative Byte is formatted as unsigned, so -1 gives "ff"; each of the 32 digest
            // bytes adds two characters, giving a 64-character result.
            formatter.format("%02x", b)
        }

        return formatter.toString()
    }

    /**
     * Runs on first access to the object, so the external key function is bound before encrypt
     * calls it.
     */
    init {
        System.loadLibrary("native-lib")
    }
}
