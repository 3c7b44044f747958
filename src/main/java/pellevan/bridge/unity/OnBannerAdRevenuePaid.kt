/*
 * Forwards banner ad revenue data to SayKitBridge under the type "Banner".
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKitAdRevenuePaidData

@Suppress("unused")
internal fun onBannerAdRevenuePaid(data: SayKitAdRevenuePaidData) = SayKitBridge.onAdRevenuePaid(data, "Banner")
