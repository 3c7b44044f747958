/*
 * Loads counters while holding the owner's mutex, then releases the lock and collects the owner's
 * flow into a UnitEmitter; collection suspends until that flow completes.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.sync.withLock

internal class MutexCollectLambda(
    private val owner: FloorStore
) {
    suspend fun invoke() {
        owner.mutex.withLock {
            (owner.serviceLocator.responseParser as AdJournal).loadCounters()
        }

        (owner.serviceLocator.flowSource as FlowHolder).flow.collect(
            UnitEmitter(owner)
        )
    }
}
