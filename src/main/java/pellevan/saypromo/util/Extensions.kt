package pellevan.saypromo.util

val Throwable.asFormattedMessage: String
    get() = getAsFormattedMessage()

fun mapNoSpaceIfNeeded(throwable: Throwable): Nothing = throwable.mapNoSpaceIfNeeded()

/**
 * A page's argument that JavaScript passed as undefined reads as null.
 */
fun String?.nullIfJsUndefined(): String? = takeUnless { it == "undefined" }
