/*
 * Groups four nullable integer settings, one each for first app start, start, interstitial and
 * rewarded events.
 */
package pellevan.saykit.billing

data class InterstitialSkipParams(
    val skipAfterFirstAppStart: Int?,
    val skipAfterStart: Int?,
    val skipAfterInterstitial: Int?,
    val skipAfterRewarded: Int?
)
