/*
 * Helpers that format throwables and classify their cause chains. getAsFormattedMessage flattens a
 * throwable and its causes into one line. isNoSpaceError scans the cause chain for out-of-space
 * signs, and mapNoSpaceIfNeeded uses it to rethrow such failures as SayPromoThrowable.NoSpace.
 */
package pellevan.saypromo.util

import android.system.ErrnoException
import android.system.OsConstants
import java.io.IOException
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Writes each throwable as its simple class name, then ": message" if the message is not blank,
 * then recurses into the cause. For example, IllegalStateException("boom") caused by an
 * IOException with a blank message gives "IllegalStateException: boom | IOException".
 */
private fun StringBuilder.fillThrowable(
    isFirst: Boolean,
    e: Throwable,
): StringBuilder = apply {
    if (!isFirst) append(" | ")
    append(e::class.java.name.substringAfterLast("."))
    e.message.trimOrNullIfBlank()?.let { append(": "); append(it) }
    e.cause?.let { cause -> fillThrowable(false, cause) }
}

fun Throwable.getAsFormattedMessage(): String {
    return StringBuilder().fillThrowable(true, this).toString()
}

@Suppress("NewApi")
fun Throwable?.isNoSpaceError(): Boolean {
    var current: Throwable? = this
    while (current != null) {
        when (current) {
            is ErrnoException -> {
                if (current.errno == OsConstants.ENOSPC) {
                    return true
                }
            }
            is IOException -> {
                val message = current.message
                if (message?.contains("ENOSPC", ignoreCase = true) == true) {
                    return true
                }
                if (message?.contains("No space", ignoreCase = true) == true) {
                    return true
                }
            }
        }
        current = current.cause
    }
    return false
}

/**
 * Always throws. The result is either NoSpace wrapping this throwable as its cause, or this
 * throwable itself.
 */
fun Throwable.mapNoSpaceIfNeeded(): Nothing {
    if (isNoSpaceError()) {
        throw SayPromoThrowable.NoSpace("No free space", this)
    }
    throw this
}

/**
 * Lets a catch block rethrow the SDK's own errors unchanged before it handles other throwables.
 */
inline fun Throwable.throwIfSayPromoThrowable() {
    if (this is SayPromoThrowable) {
        throw this
    }
}
