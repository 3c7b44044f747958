package pellevan.bridge.unity

import pellevan.saykit.SayKit

/**
 * Passes the offer and its integer price to SayKit unchanged.
 */
@Suppress("unused")
suspend fun trackRewardedOffer(name: String, inGameName: String, price: Int) {
    SayKit.trackRewardedOffer(name, inGameName, price)
}
