/*
 * Groups one ad's parameters; timestampSince is a Duration and adRevenue may be null.
 */
package pellevan.saypromo.model.data

import kotlin.time.Duration

class AdParamsData(
    val timestampSince: Duration,
    val resourceId: String,
    val placeId: String,
    val adRevenue: Double?,
)
