package pellevan.shared.common

import java.security.SecureRandom

/**
 * Random ids of letters and digits.
 */
class IdGenerator {
    private val random = SecureRandom()

    fun generate(length: Int): String = buildString {
        repeat(length) { append(CHARS[random.nextInt(CHARS.length)]) }
    }

    private companion object {
        const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    }
}
