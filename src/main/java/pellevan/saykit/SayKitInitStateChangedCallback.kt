/*
 * Callback for init state changes; SayKitBridge forwards each state's number and progress.
 */
package pellevan.saykit

fun interface SayKitInitStateChangedCallback {
    fun onInitStateChanged(state: SayKitInitState)
}
