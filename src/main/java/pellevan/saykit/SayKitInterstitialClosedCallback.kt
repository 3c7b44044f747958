/*
 * Single-method callback for an interstitial's close, taking no arguments.
 */
package pellevan.saykit

fun interface SayKitInterstitialClosedCallback {
    fun onInterstitialClosed()
}
