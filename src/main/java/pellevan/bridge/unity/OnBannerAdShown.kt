/*
 * Forwards banner ad-shown data to SayKitBridge under the type "Banner".
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKitAdShownData

@Suppress("unused")
internal fun onBannerAdShown(data: SayKitAdShownData) = SayKitBridge.onAdShown(data, "Banner")
