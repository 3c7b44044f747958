package pellevan.saykit.internal

import android.net.Uri
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitDeepLinkReceivedCallback
import pellevan.saykit.billing.DeepLinkData
import pellevan.saykit.billing.DeepLinkEmitter
import pellevan.saykit.billing.UriQueryParser

class DeepLinkHandlerImpl {
    @Volatile
    var receivedCallback: SayKitDeepLinkReceivedCallback? = null

    /**
     * A link the web shop or a SayPay payment returned with: to the billing manager, once the game
     * is in the foreground (DeepLinkEmitter).
     */
    fun handle(uri: Uri, data: DeepLinkData) {
        AppServices.logger.log("DeepLinkHandler", "handle", "uri = $uri")
        AppServices.coroutineScopeLogic.launch { DeepLinkEmitter(AppServices.billingManager.webShopReturns)(data) }
    }

    /**
     * Hands a link that no SayKit job takes to the game as JSON: {"url", "params": its query}.
     */
    suspend fun handleUri(uri: Uri) {
        AppServices.logger.log("DeepLinkHandler", "handleUri", "uri = $uri")
        val json = JsonObject()
        json.addProperty("url", uri.toString())
        json.add("params", AppServices.gsonLazy.value.toJsonTree(UriQueryParser.parse(uri)))
        receivedCallback?.onDeepLinkReceived(json.toString())
    }
}
