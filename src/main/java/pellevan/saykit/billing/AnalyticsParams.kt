/*
 * Builds semicolon-separated analytics strings that start with the version tag v1. Each value
 * comes from the AnalyticsSource members, which the class delegates to the activity component. The
 * banner variant may return null and blanks its bid fields, while the full variant always writes
 * eleven positions.
 */
package pellevan.saykit.billing

internal class AnalyticsParams(
    private val activity: ActivityComponent
) : AnalyticsParamsProvider, AnalyticsSource by activity {

    fun buildBannerParams(cause: String?): String? {
        val enableBid = remoteConfig.enableBid
        // With bidding off and no cause there is nothing to report, so the caller gets null rather
        // than an all-blank string.
        if (!enableBid && cause == null) return null

        // Positions stay fixed, so with bidding off and cause "x" the result is "v1;;;;;x".
        return buildString {
            append("v1")
            append(";")
            append(if (enableBid) clock.appKey else "")
            append(";")
            append(if (enableBid) identity.version() else "")
            append(";")
            append(if (enableBid) session.elapsed.inWholeSeconds.toString() else "")
            append(";")
            append(if (enableBid) device.deviceId() else "")
            append(";")
            append(if (cause == null) "" else cause)
        }
    }

    fun buildFullParams(cause: String, bidValue: Float?, auth: Int?): String {
        return buildString {
            append("v1") // 0 version
            append(";")
            append(cause) // 1
            append(";")
            append(clock.appKey) // 2
            append(";")
            append(identity.version()) // 3
            append(";")
            append(session.elapsed.inWholeSeconds.toString()) // 4
            append(";")
            append(device.deviceId()) // 5
            append(";")
            append(clock.currentAccountTimestamp()) // 6
            append(";")
            append(clock.currentAccountLtvTier()) // 7
            append(";")
            append(network.value) // 8
            append(";")
            // Null bid or auth values become empty fields, so positions 9 and 10 still exist.
            append(bidValue?.toString() ?: "") // 9
            append(";")
            append(auth?.toString() ?: "") // 10
        }
    }
}
