/*
 * Suspends until the host's state flow yields a state with isFirst true, then returns that state.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class ObserveFirstStateLambda(private val service: GusarClient) {

    suspend operator fun invoke(scope: CoroutineScope) =
        service.host.stateHolder.state.first { it.isFirst }
}
