package pellevan.shared.util

fun Int.getAsString(): String = toString()

fun Long.getAsString(): String = toString()

fun String?.getOrEmpty(): String = orEmpty
