/*
 * Defines two shared coroutine contexts: one built from ExceptionHandlerContext, and one that is
 * non-cancellable.
 */
package pellevan.shared.util

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.NonCancellable

import pellevan.shared.catalogue.ExceptionHandlerContext

val ignoreErrorCoroutineContext: CoroutineContext = ExceptionHandlerContext(CoroutineExceptionHandler.Key)

/**
 * Work run under this context keeps going after its caller is cancelled.
 */
val nonCancelableCoroutineContext: CoroutineContext = NonCancellable
