/*
 * Turns off premium mode in SayKit and passes the offerwall flag through unchanged.
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKit

@Suppress("unused")
suspend fun disablePremiumWithFlag(offerwall: Boolean) {
    SayKit.disablePremium(offerwall)
}
