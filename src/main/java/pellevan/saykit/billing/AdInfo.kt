package pellevan.saykit.billing

import com.google.gson.JsonObject
import kotlin.time.Duration

data class AdInfo(
    var ad: Ad,
    val adUnitType: AdUnitType,
    val requestedAt: Duration?,
    val loadedAt: Duration,
    val floor: Float?,
    val floorIndex: Int?,
    val payload: String?,
    val floorCoefficient: Float?,
    val postBidNetworkCoefficient: Float?,
    var waterfall: MultiAdInfo? = null,
    /**
     * The unit of the ad whose show failed and that this ad replaces (a cross-unit retry).
     */
    var crossUnitSource: String? = null,
) {
    /**
     * Primary for ads of the waterfall, SayKit for those of the pre-, post-bid and lite loaders.
     */
    val origin: AdNetworkTypes
        get() = if (adUnitType is DefaultAdUnitType || adUnitType is ReadyAdType) AdNetworkTypes.Primary else AdNetworkTypes.SayKit

    /**
     * The ad as events report it (JSON): its unit, network, creative, revenue, floor and source,
     * with the given counters.
     */
    fun buildRequest(candidate: AdCandidate? = null, counters: Map<String, Int> = emptyMap()): String =
        JsonObject().apply {
            addProperty("ad_unit_id", ad.adUnitId)
            addProperty("mediation", ad.mediationType.value)
            addProperty("network", ad.networkName)
            addProperty("creative_id", ad.creativeId)
            addProperty("revenue", AdRevenueCalculator.revenue(ad))
            addProperty("ad_unit_type", adUnitType.typeName)
            floor?.let { addProperty("floor", it) }
            floorIndex?.let { addProperty("floor_index", it) }
            payload?.let { addProperty("payload", it) }
            waterfall?.let { addProperty("step", it.index) }
            crossUnitSource?.let { addProperty("cross_unit_source", it) }
            candidate?.let { addProperty("select_revenue", it.revenue()) }
            counters.forEach { (key, value) -> addProperty(key, value) }
        }.toString()

    companion object {
        /**
         * Sorts by floor, then floorIndex, floorCoefficient and postBidNetworkCoefficient; at each
         * key, null sorts before any value.
         */
        val comparator: Comparator<AdInfo> = compareBy<AdInfo> { it.floor }
            .thenBy { it.floorIndex }
            .thenBy { it.floorCoefficient }
            .thenBy { it.postBidNetworkCoefficient }
    }
}

/**
 * The steps of a double show: this ad is steps[index].
 */
data class MultiAdInfo(val index: Int, val steps: List<AdInfo>)

enum class AdNetworkTypes {
    Primary,
    SayKit,
}
