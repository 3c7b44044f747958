/*
 * Caches an advertising id loaded through advertisingClient. getOrLoad returns the cached id or
 * loads it once under a mutex, so concurrent callers share one load. value never loads and returns
 * a fixed id until a load has finished. A failed or blank load also caches that fixed id, so no
 * later call retries.
 */
package pellevan.shared.manager

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel
import pellevan.shared.util.trimOrNullIfBlank

internal class DefaultAdvertisingIdManager(
    private val dependencies: AdvertisingIdManager.Dependencies
) : AdvertisingIdManager,
    AdvertisingIdManager.Dependencies by dependencies {
    private val mutex = Mutex()
    @Volatile
    private var valueNullable: String? = null

    override suspend fun getOrLoad(): String {
        checkIsActive()
        // A quick read of the volatile field skips the lock once an id is cached.
        return valueNullable ?: loadIdLocked()
    }

    override val value: String get() = valueNullable ?: "00000000-0000-0000-0000-000000000000"

    private suspend fun loadIdLocked(): String = mutex.withLock {
        // This second check inside the lock stops callers that were waiting on the mutex from
        // loading again.
        valueNullable ?: fetchAndCacheId()
    }

    private suspend fun fetchAndCacheId(): String {
        val id = loadFromClient().trimOrNullIfBlank() ?: "00000000-0000-0000-0000-000000000000"
        valueNullable = id
        return id
    }

    private suspend fun loadFromClient(): String? =
        try {
            advertisingClient.load()
        } catch (t: Throwable) {
            // Cancellation is rethrown and is not turned into the fallback id; any other failure
            // yields null.
            t.throwIfCancel()
            null
        }
}
