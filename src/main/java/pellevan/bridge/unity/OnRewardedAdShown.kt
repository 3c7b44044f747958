/*
 * Forwards rewarded ad-shown data to SayKitBridge under the type "Rewarded".
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKitAdShownData

@Suppress("unused")
internal fun onRewardedAdShown(data: SayKitAdShownData) = SayKitBridge.onAdShown(data, "Rewarded")
