/*
 * Turns on premium mode in SayKit through a suspending top-level call.
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKit

@Suppress("unused")
suspend fun enablePremium() {
    SayKit.enablePremium()
}
