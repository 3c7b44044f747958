package pellevan.shared.util

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Code that catches every Throwable calls this first, so cancellation still reaches the coroutine.
 */
fun Throwable.throwIfCancel() {
    if (this is CancellationException) throw this
}

/**
 * Throws CancellationException when the calling coroutine is no longer active.
 */
suspend fun checkIsActive() {
    currentCoroutineContext().ensureActive()
}
