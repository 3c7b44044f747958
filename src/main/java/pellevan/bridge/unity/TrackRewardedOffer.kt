package pellevan.bridge.unity

import pellevan.saykit.SayKit

/**
 * Passes the offer's place, extra and limit flag (an Int, as SayKit reads it) to SayKit unchanged.
 */
@Suppress("unused")
suspend fun trackRewardedOffer(place: String, extra: String, limitEnabled: Int) {
    SayKit.trackRewardedOffer(place, extra, limitEnabled)
}
