/*
 * Single-method callback handing over a notification token as a string.
 */
package pellevan.saykit

fun interface SayKitNotificationTokenReceivedCallback {
    fun onNotificationTokenReceived(token: String)
}
