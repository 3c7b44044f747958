/*
 * Forwards banner ad-displayed data to SayKitBridge under the type "Banner".
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKitAdDisplayedData

@Suppress("unused")
internal fun onBannerAdDisplayed(data: SayKitAdDisplayedData) = SayKitBridge.onAdDisplayed(data, "Banner")
