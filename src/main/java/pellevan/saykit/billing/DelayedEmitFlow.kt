/*
 * Suspends for the configured duration, then emits a single Unit into the given collector each
 * time it is invoked.
 */
package pellevan.saykit.billing

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedEmitFlow(private val delay: Duration) {
    suspend operator fun invoke(flowCollector: FlowCollector<Unit>) {
        delay(delay)
        flowCollector.emit(Unit)
    }
}
