package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Hands the value to the flow's collectors without suspending; a flow without room for it drops it.
 */
fun <T> MutableSharedFlow<T>.emitValue(value: T) {
    tryEmit(value)
}
