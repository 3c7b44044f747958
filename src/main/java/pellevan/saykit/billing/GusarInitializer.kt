/*
 * Sets up the GusarClient owner in a fixed order. It fetches a device token, requests a factory
 * response with that token, and registers the response's token, error and code along with the
 * device token. When all of that succeeds, it clears the config's pending value. An unconfigured
 * config returns early, and any failure other than cancellation is logged and recorded as an
 * sk_exception event instead of being thrown.
 */
package pellevan.saykit.billing

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class GusarInitializer(val owner: GusarClient) {
    suspend fun initialize(scope: CoroutineScope) {
        val gusarConfig = owner.deps.getGusarConfig() as GusarConfig
        // Without a configured GusarConfig, nothing is fetched or registered and pending keeps its
        // value.
        if (!gusarConfig.configured) {
            owner.deps.getClock().logEvent(
                "sk_exception", null, false, null, null, null, 0L, 0L, 0L,
                "sk_gusar is not configured"
            )
            return
        }

        try {
            val deviceToken = owner.fetchDeviceToken()
            val factoryResponse = owner.requestFactory(deviceToken)
            owner.register(
                factoryResponse.token,
                deviceToken,
                factoryResponse.error,
                factoryResponse.code
            )

            (owner.deps.getGusarConfig() as GusarConfig).pending = null
        } catch (e: CancellationException) {
            // Cancellation is rethrown here so the Throwable catch below cannot swallow it and
            // break coroutine cancellation.
            throw e
        } catch (e: Throwable) {
            Logger.error(owner.deps.getDebugLog(), "Debug9", "init", "sk_gusar failed", e)
            owner.deps.getClock().logEvent(
                "sk_exception", null, false, null, null, null, 0L, 0L, 0L,
                "sk_gusar failed", e.message
            )
        }
    }
}
