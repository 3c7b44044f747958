package pellevan.shared.common

import java.security.MessageDigest

/**
 * The MD5 of a text (UTF-8), in lower-case hex.
 */
class Md5Generator {
    fun generate(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
