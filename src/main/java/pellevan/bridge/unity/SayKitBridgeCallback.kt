/*
 * Defines sixteen bridge events that a listener must handle. Payloads are reduced to strings,
 * numbers and booleans, and structured data is passed as JSON text.
 */
package pellevan.bridge.unity

interface SayKitBridgeCallback {
    fun onAdDisplayed(type: String, json: String)
    fun onAdRevenuePaid(type: String, json: String)
    /**
     * Ad-shown details arrive as separate strings, including the time, rather than as one JSON
     * payload.
     */
    fun onAdShown(type: String, time: String, network: String, creativeId: String)
    fun onBannerShown()
    fun onDeepLinkReceived(json: String)
    fun onInAppProductChecked(json: String)
    fun onInitStateChanged(number: Int, progress: Float)
    fun onInterstitialClosed()
    fun onLocalizationsUpdated(json: String)
    fun onNonConfirmedPurchaseReceived()
    fun onNotificationTokenReceived(token: String)
    fun onOfferwallRewardReceived(json: String)
    fun onRemoteConfigUpdated(path: String)
    fun onRewardedClosed(rewarded: Boolean)
    fun onSayCatalogueShown(placement: String)
    fun onSupportResult(isIssueSubmitted: Boolean)
}
