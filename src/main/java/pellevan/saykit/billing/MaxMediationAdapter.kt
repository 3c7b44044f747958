/*
 * Initializes AppLovin MAX with the SDK key from the mediation item and opens its mediation
 * debugger. Every other ActivityComponent member is delegated. Loaders come from a
 * MaxLoaderFactory built on the same delegate.
 */
package pellevan.saykit.billing

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Mediation component backed by AppLovin MAX.
 */
internal class MaxMediationAdapter(
    private val delegate: ActivityComponent
) : MediationLoader, ActivityComponent by delegate {

    override val loaderFactory: LoaderFactory = MaxLoaderFactory(delegate)

    private var initialized = false

    override suspend fun initialize(item: ItemDto) {
        if (initialized) {
            return
        }
        // The flag is set before the key check, so a later call does not retry, even after a
        // missing key.
        initialized = true

        val sdkKey = item.key
        if (sdkKey == null) {
            logger.error("[MaxMediation] SdkKey is missing from settings")
            return
        }
        // Suspends until the continuation handed to initialize is resumed with the SDK
        // configuration, which may be null.
        val configuration = suspendCancellableCoroutine<AppLovinSdkConfiguration?> { cont ->
            val initConfiguration = AppLovinSdkInitializationConfiguration.builder(sdkKey).build()
            AppLovinSdk.getInstance(delegate.context).initialize(initConfiguration, AppLovinInitContinuation(cont))
        }
        logger.debug("[MaxMediation] Init success: $configuration")
    }

    override suspend fun showMediationDebugger() {
        AppLovinSdk.getInstance(delegate.context).showMediationDebugger()
    }
}
