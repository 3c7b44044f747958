/*
 * Implements each overridden SayKitBridgeCallback method by appending one text line per call to a
 * list the caller owns, so a test can check afterwards which callbacks fired and with what
 * arguments. Every method goes through add, which locks on that list, so a reader that locks on
 * the same list sees only whole entries.
 */
package pellevan.saykit

import pellevan.bridge.unity.SayKitBridgeCallback

/**
 * Records the callbacks the game gets, one line each.
 */
class RecordingBridgeCallback(private val calls: MutableList<String>) : SayKitBridgeCallback {
    /**
     * The lock is the list itself, not this object, so code that holds the list can synchronize
     * with these writes.
     */
    private fun add(call: String) = synchronized(calls) { calls.add(call) }

    override fun onAdDisplayed(type: String, json: String) { add("onAdDisplayed $type $json") }
    override fun onAdRevenuePaid(type: String, json: String) { add("onAdRevenuePaid $type $json") }
    /**
     * Only the ad type is kept; time, network and creative id are dropped, so a check can match an
     * exact line such as onAdShown Rewarded.
     */
    override fun onAdShown(type: String, time: String, network: String, creativeId: String) { add("onAdShown $type") }
    override fun onBannerShown() { add("onBannerShown") }
    override fun onDeepLinkReceived(json: String) { add("onDeepLinkReceived $json") }
    override fun onInAppProductChecked(json: String) { add("onInAppProductChecked $json") }
    override fun onInitStateChanged(number: Int, progress: Float) { add("onInitStateChanged $number $progress") }
    override fun onInterstitialClosed() { add("onInterstitialClosed") }
    override fun onLocalizationsUpdated(json: String) { add("onLocalizationsUpdated $json") }
    override fun onNonConfirmedPurchaseReceived() { add("onNonConfirmedPurchaseReceived") }
    override fun onNotificationTokenReceived(token: String) { add("onNotificationTokenReceived $token") }
    override fun onOfferwallRewardReceived(json: String) { add("onOfferwallRewardReceived $json") }
    /**
     * The path is dropped, so every config update records the same line.
     */
    override fun onRemoteConfigUpdated(path: String) { add("onRemoteConfigUpdated") }
    override fun onRewardedClosed(rewarded: Boolean) { add("onRewardedClosed $rewarded") }
    override fun onSayCatalogueShown(placement: String) { add("onSayCatalogueShown $placement") }
    override fun onSupportResult(isIssueSubmitted: Boolean) { add("onSupportResult $isIssueSubmitted") }
}
