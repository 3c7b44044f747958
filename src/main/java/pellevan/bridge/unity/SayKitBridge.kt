package pellevan.bridge.unity

import com.google.gson.Gson
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData

/**
 * Feeds the game's SayKitBridgeCallback from SayKit's callbacks; structured data goes as JSON.
 */
object SayKitBridge {
    private val gson = Gson()

    @Volatile
    private var callback: SayKitBridgeCallback? = null

    /**
     * Takes the game's callback and routes SayKit's callbacks to it. A later call replaces it.
     */
    @JvmStatic
    fun setCallback(callback: SayKitBridgeCallback?) {
        this.callback = callback
        SayKit.Callbacks.setInitStateChangedCallback { state ->
            this.callback?.onInitStateChanged(state.number, state.progress)
        }
        SayKit.Callbacks.setRemoteConfigUpdatedCallback { path ->
            this.callback?.onRemoteConfigUpdated(path)
        }
        SayKit.Callbacks.setNotificationTokenReceivedCallback { token ->
            this.callback?.onNotificationTokenReceived(token)
        }
        SayKit.Callbacks.setDeepLinkReceivedCallback { json ->
            this.callback?.onDeepLinkReceived(json)
        }
    }

    fun onAdDisplayed(data: SayKitAdDisplayedData, type: String) {
        callback?.onAdDisplayed(type, gson.toJson(data))
    }

    fun onAdRevenuePaid(data: SayKitAdRevenuePaidData, type: String) {
        callback?.onAdRevenuePaid(type, gson.toJson(data))
    }

    fun onAdShown(data: SayKitAdShownData, type: String) {
        callback?.onAdShown(type, data.time, data.network, data.creativeId)
    }
}
