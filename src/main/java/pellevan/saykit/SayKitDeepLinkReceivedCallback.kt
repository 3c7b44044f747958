/*
 * Single-method callback receiving a deep link as a JSON string.
 */
package pellevan.saykit

fun interface SayKitDeepLinkReceivedCallback {
    fun onDeepLinkReceived(json: String)
}
