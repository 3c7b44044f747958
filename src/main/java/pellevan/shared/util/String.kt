package pellevan.shared.util

/**
 * null reads as "".
 */
val String?.orEmpty: String
    get() = this ?: ""

val CharSequence.isEmpty: Boolean
    get() = length == 0

/**
 * The trimmed text, or null when the text is null, empty or only whitespace.
 */
val String?.trimOrNullIfBlank: String?
    get() = this?.trim()?.takeIf { it.isNotEmpty() }

fun String?.trimOrNullIfBlank(): String? = trimOrNullIfBlank

const val emptyString = ""
