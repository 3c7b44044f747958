/*
 * Builds an Adjust configuration for the production environment from the delegated context, device
 * id and Facebook app id, then starts the Adjust SDK with it. Attribution changes go straight to
 * AttributionManagerHolder. Deferred deep links are handed to a coroutine, so the listener returns
 * at once.
 */
package pellevan.saykit.billing

import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.facebook.FacebookSdk

import kotlinx.coroutines.launch
import pellevan.saykit.internal.AttributionManagerHolder

internal class AdjustGatewayImpl(
    activity: AdjustGatewayDependencies
) : AdjustGateway,
    AdjustGatewayDependencies by activity {
    fun initialize(token: String) {
        val config = AdjustConfig(
            this@AdjustGatewayImpl.context,
            token,
            "production"
        ).apply {
            // The Facebook SDK is initialized before its application id is read for setFbAppId
            // below, under the same lock that guards the Facebook flag.
            synchronized(facebook) {
                FacebookSdk.sdkInitialize(this@AdjustGatewayImpl.context)
                facebook.enabled.value = true
            }

            setFbAppId(FacebookSdk.getApplicationId())
            setExternalDeviceId(deviceId.value)
            enableCostDataInAttribution()
            setLogLevel(LogLevel.VERBOSE)
            setOnDeferredDeeplinkResponseListener { onDeferredDeeplink(uri = it) }
            setOnAttributionChangedListener { AttributionManagerHolder.onAttributionChanged(it.campaign, it.creative) }
        }
        // Every setter above must run before this call, because the configuration is handed over
        // as it stands.
        Adjust.initSdk(config)
    }

    private fun onDeferredDeeplink(uri: Uri): Boolean {
        coroutineScopeLogic.launch { DeferredDeeplinkCoroutine(this@AdjustGatewayImpl, uri)() }
        // Returning false tells Adjust not to open the deferred link itself, because
        // DeferredDeeplinkCoroutine deals with it on coroutineScopeLogic instead.
        return false
    }
}
