package mod.ons

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The backend's wire encryption: AES-128-CBC with PKCS5 padding under a key shared with the
 * backend; the text is Base64 of a fresh 16-byte IV followed by the cipher text.
 */
class Crypto(secret: String = "view000-shared-secret") {
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest(secret.toByteArray()).copyOf(16), "AES"
    )

    fun encryptString(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /** Throws on a null or malformed text, so callers turn it into their error result. */
    fun decryptString(text: String?): String {
        val bytes = Base64.decode(text!!, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
