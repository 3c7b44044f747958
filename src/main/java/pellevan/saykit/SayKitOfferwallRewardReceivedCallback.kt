/*
 * Single-method callback handing over an offerwall reward as a JSON string.
 */
package pellevan.saykit

fun interface SayKitOfferwallRewardReceivedCallback {
    fun onOfferwallRewardReceived(json: String)
}
