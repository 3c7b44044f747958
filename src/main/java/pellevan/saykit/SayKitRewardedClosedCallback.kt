/*
 * Callback for a rewarded ad's close, carrying a single rewarded flag.
 */
package pellevan.saykit

fun interface SayKitRewardedClosedCallback {
    fun onRewardedClosed(rewarded: Boolean)
}
