/*
 * Relays SayKit's callbacks and ad flows to the one SayKitBridgeCallback the game registers.
 * setCallback stores that callback and registers SayKit listeners that read the stored field each
 * time they fire. A later call therefore redirects every event, and a null callback drops them.
 * The localization and ad collectors run in AppServices.coroutineScopeLogic, and each starts only
 * once. Ad display and revenue data go out as Gson JSON.
 */
package pellevan.bridge.unity

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.SayKitSupportCallback
import pellevan.saykit.internal.AppServices

/**
 * Feeds the game's SayKitBridgeCallback from SayKit's callbacks; structured data goes as JSON.
 */
object SayKitBridge {
    /**
     * Default Gson settings, so the JSON keys are the data classes' property names.
     */
    private val gson = Gson()

    @Volatile
    private var callback: SayKitBridgeCallback? = null

    /**
     * Set by the first setCallback and never cleared, so only one localization collector starts.
     */
    private var localizations: Job? = null
    private var adFlowsForwarded = false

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
        SayKit.supportPageOpenedCallback = SayKitSupportCallback { isIssueSubmitted ->
            this.callback?.onSupportResult(isIssueSubmitted)
        }
        // UNDISPATCHED runs the collector on the calling thread up to its first suspension, so
        // collection begins before setCallback returns.
        if (localizations == null) localizations = AppServices.coroutineScopeLogic.launch(start = CoroutineStart.UNDISPATCHED) {
            SayKit.localizationPaths.collect { paths -> this@SayKitBridge.callback?.onLocalizationsUpdated(gson.toJson(paths)) }
        }
        SayKit.Purchases.setOnNonConfirmedPurchaseReceived {
            this.callback?.onNonConfirmedPurchaseReceived()
        }
        SayKit.Callbacks.setNotificationTokenReceivedCallback { token ->
            this.callback?.onNotificationTokenReceived(token)
        }
        SayKit.Callbacks.setDeepLinkReceivedCallback { json ->
            this.callback?.onDeepLinkReceived(json)
        }
        SayKit.Callbacks.setOfferwallRewardReceivedCallback { json ->
            this.callback?.onOfferwallRewardReceived(json)
        }
        // Later calls find adFlowsForwarded set and return without starting new collectors.
        forwardAdFlows()
    }

    /**
     * Checks the game's purchase (SayKit.Purchases.checkInAppProduct); the answer goes to the
     * callback's onInAppProductChecked.
     */
    @JvmStatic
    fun checkInAppProduct(json: String?) {
        // The answer goes to whichever callback is stored when it arrives, or nowhere if none is
        // set.
        SayKit.Purchases.checkInAppProduct(json) { callback?.onInAppProductChecked(it) }
    }

    /**
     * The ads' flows and the closes of the fullscreen shows reach the game; started once.
     */
    @Synchronized
    private fun forwardAdFlows() {
        if (adFlowsForwarded) return
        adFlowsForwarded = true
        // Looked up once here, before the collectors launch.
        val fullscreen = AppServices.adManager.dependencies.fullscreenAdManager
        // The twelve collectors share this parent, so cancelling it stops all of them, and one
        // that throws cancels the rest.
        AppServices.coroutineScopeLogic.launch {
            launch { SayKit.getInterstitialShownFlow().collect { onAdShown(it, "Interstitial") } }
            launch { SayKit.getInterstitialDisplayedFlow().collect { onAdDisplayed(it, "Interstitial") } }
            launch { SayKit.getInterstitialRevenuePaidFlow().collect { onAdRevenuePaid(it, "Interstitial") } }
            launch { SayKit.getRewardedShownFlow().collect { onRewardedAdShown(it) } }
            launch { SayKit.getRewardedDisplayedFlow().collect { onAdDisplayed(it, "Rewarded") } }
            launch { SayKit.getRewardedRevenuePaidFlow().collect { onAdRevenuePaid(it, "Rewarded") } }
            launch { fullscreen.interstitialClosedFlow.collect { callback?.onInterstitialClosed() } }
            launch { fullscreen.rewardedClosedFlow.collect { callback?.onRewardedClosed(it) } }
            launch { SayKit.getBannerShownFlow().collect { onBannerAdShown(it) } }
            launch { SayKit.getBannerDisplayedFlow().collect { onBannerAdDisplayed(it) } }
            launch { SayKit.getBannerRevenuePaidFlow().collect { onBannerAdRevenuePaid(it) } }
            launch { SayKit.getBannerFirstRenderFlow().collect { callback?.onBannerShown() } }
        }
    }

    fun onAdDisplayed(data: SayKitAdDisplayedData, type: String) {
        callback?.onAdDisplayed(type, gson.toJson(data))
    }

    /**
     * E.g. SayKitAdRevenuePaidData("u1", 0.002, "p") becomes
     * {"adUnitId":"u1","revenue":0.002,"networkPlacement":"p"}.
     */
    fun onAdRevenuePaid(data: SayKitAdRevenuePaidData, type: String) {
        callback?.onAdRevenuePaid(type, gson.toJson(data))
    }

    /**
     * Shown data goes as its three separate fields instead of JSON.
     */
    fun onAdShown(data: SayKitAdShownData, type: String) {
        callback?.onAdShown(type, data.time, data.network, data.creativeId)
    }

    /**
     * Entry point for the shown callback of the top-level showSayCatalogue.
     */
    fun onSayCatalogueShown(placement: String) {
        callback?.onSayCatalogueShown(placement)
    }
}
