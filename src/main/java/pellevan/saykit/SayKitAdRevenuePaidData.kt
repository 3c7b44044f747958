/*
 * Paid ad revenue details, sent by SayKitBridge to the game as JSON.
 */
package pellevan.saykit

data class SayKitAdRevenuePaidData(val adUnitId: String, val revenue: Double, val networkPlacement: String)
