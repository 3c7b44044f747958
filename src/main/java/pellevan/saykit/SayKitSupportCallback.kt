/*
 * Callback for the support page's result; SayKitBridge forwards isIssueSubmitted to the game.
 */
package pellevan.saykit

fun interface SayKitSupportCallback {
    fun onSupportResult(isIssueSubmitted: Boolean)
}
