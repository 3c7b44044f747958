package pellevan.saykit.billing

import kotlin.time.Duration

internal data class AdInfo(
    var ad: Ad,
    val adUnitType: AdUnitType,
    val loadStartTime: Duration?,
    val loadEndTime: Duration,
    val floor: Float?,
    val floorIndex: Int?,
    val payload: String?,
    val floorCoefficient: Float?,
    val postBidNetworkCoefficient: Float?,
    var _multiAdInfo: MultiAdInfo?
) {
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
