/*
 * Ad shown details; SayKitBridge passes these three fields to the game separately.
 */
package pellevan.saykit

data class SayKitAdShownData(val time: String, val network: String, val creativeId: String)
