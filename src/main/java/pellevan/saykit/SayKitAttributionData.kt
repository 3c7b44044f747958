/*
 * Attribution result: a status plus the campaign and creative strings.
 */
package pellevan.saykit

data class SayKitAttributionData(val status: SayKitAttributionStatus, val campaign: String, val creative: String)
