package pellevan.saykit.billing

import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.facebook.FacebookSdk

import kotlinx.coroutines.launch

internal class AdjustGatewayImpl(
    activity: ActivityComponent
) : AdjustGateway,
    AdjustGatewayDependencies by activity {
    fun initialize(token: String) {
        val config = AdjustConfig(
            this@AdjustGatewayImpl.context,
            token,
            "production"
        ).apply {
            // The Facebook SDK is initialized before its application id is read for setFbAppId
            // below, under the same lock that guards the styles flag.
            synchronized(styles) {
                FacebookSdk.sdkInitialize(this@AdjustGatewayImpl.context)
                styles.enabled.value = true
            }

            setFbAppId(FacebookSdk.getApplicationId())
            setExternalDeviceId(deviceInfo.idfv)
            enableCostDataInAttribution()
            setLogLevel(LogLevel.VERBOSE)
            setOnDeferredDeeplinkResponseListener { onDeferredDeeplink(uri = it) }
        }
        Adjust.initSdk(config)
    }

    private fun onDeferredDeeplink(uri: Uri): Boolean {
        // Returning false tells Adjust not to open the deferred deeplink itself; the coroutine
        // handles it instead.
        scope.launch { DeferredDeeplinkCoroutine(this@AdjustGatewayImpl, uri) }
        return false
    }
}
