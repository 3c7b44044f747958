/*
 * Turns on premium mode in SayKit and passes the offerwall flag through unchanged.
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKit

@Suppress("unused")
suspend fun enablePremiumWithFlag(offerwall: Boolean) {
    SayKit.enablePremium(offerwall)
}
