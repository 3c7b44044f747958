package pellevan.shared.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * A scope whose jobs fail alone: one failure cancels no other.
 */
fun DefaultCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob())

/**
 * Cancels the scope's jobs; it takes new ones.
 */
fun CoroutineScope.clear() = coroutineContext.cancelChildren()

/**
 * Cancels the scope: it takes no new jobs.
 */
fun CoroutineScope.destroy() = cancel()

fun throwIfCancel(throwable: Throwable) = throwable.throwIfCancel()
