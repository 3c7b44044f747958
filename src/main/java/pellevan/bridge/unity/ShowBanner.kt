/*
 * Shows the SayKit banner ad through a suspending top-level call.
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKit

@Suppress("unused")
suspend fun showBanner() {
    SayKit.showBanner()
}
