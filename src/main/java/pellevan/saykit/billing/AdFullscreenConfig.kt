/*
 * Holds the fullscreen ad loader setup and collects the identifiers of its Max-network loaders in
 * a fixed order: waterfall units first, then the pre-bidding, post-bidding and lite loaders.
 */
package pellevan.saykit.billing

data class AdFullscreenConfig(
    var adUnits: List<AdUnitConfig>? = null,
    var preBiddingLoader: PreBidConfig? = null,
    var postBiddingLoader: PostBiddingLoader? = null,
    var liteLoader: LiteMediation? = null,

    var payload: String? = null,

    val amazonId: String? = null,
    val multiAdUiEnabled: Boolean = false
) {
    /**
     * Returns null only when no source yields anything. An adUnits list with no Max units gives an
     * empty list, not null. Example: two Max units u1 and u2 plus a Max lite loader give [u1, u2,
     * lite].
     */
    fun loaderNames(): List<String>? {
        var waterfall: List<String>? = adUnits
            ?.filter { it.id == AdNetwork.Max }
            ?.map { it.adUnitId }

        val biddingName = preBiddingLoader
            ?.takeIf { it.network() == AdNetwork.Max }
            ?.adUnitId()
        val postBiddingName = postBiddingLoader
            ?.takeIf { it.adNetwork == AdNetwork.Max }
            ?.id
        val liteId = liteLoader
            ?.takeIf { it.mediationType == AdNetwork.Max }
            ?.id

        // Each of the three steps appends its id when present, or starts a one-element list if
        // nothing came before. When the id is absent it keeps the previous value.
        waterfall = when {
            waterfall != null && biddingName != null -> waterfall + biddingName
            biddingName != null -> listOf(biddingName)
            else -> waterfall
        }
        waterfall = when {
            waterfall != null && postBiddingName != null -> waterfall + postBiddingName
            postBiddingName != null -> listOf(postBiddingName)
            else -> waterfall
        }
        waterfall = when {
            waterfall != null && liteId != null -> waterfall + liteId
            liteId != null -> listOf(liteId)
            else -> waterfall
        }

        return waterfall
    }
}
