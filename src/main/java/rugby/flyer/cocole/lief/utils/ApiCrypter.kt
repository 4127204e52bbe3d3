package rugby.flyer.cocole.lief.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5 of the request data; the key and the iv are the UTF-8 bytes of the given strings
 * (32 and 16 characters), the result is Base64 without line breaks.
 */
object ApiCrypter {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    @JvmStatic
    fun encrypt(text: String, key: String, iv: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.toByteArray()), Base64.NO_WRAP)

    @JvmStatic
    fun decrypt(text: String, key: String, iv: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)))

    private fun cipher(mode: Int, key: String, iv: String) = Cipher.getInstance(TRANSFORMATION).apply {
        init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
    }
}
