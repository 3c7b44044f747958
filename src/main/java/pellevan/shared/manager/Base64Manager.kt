package pellevan.shared.manager

import android.util.Base64

/**
 * Base64 of a text's UTF-8 bytes, on one line and safe in a URL.
 */
class Base64Manager {
    fun encode(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
}
