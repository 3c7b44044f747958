/*
 * Ad display details that SayKitBridge forwards to the game as JSON.
 */
package pellevan.saykit

data class SayKitAdDisplayedData(val adUnitId: String, val revenue: Double, val networkName: String, val creativeId: String)
