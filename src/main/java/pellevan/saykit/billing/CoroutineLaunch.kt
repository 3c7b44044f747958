/*
 * Launches block as a child of the caller's Job, because the scope reuses the caller's coroutine
 * context, merged with context.
 */
package pellevan.saykit.billing

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineScope(coroutineContext).launch(context, block = block)
