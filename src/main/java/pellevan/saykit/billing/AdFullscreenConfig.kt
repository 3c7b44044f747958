package pellevan.saykit.billing

internal data class AdFullscreenConfig(
    var baseLoaders: List<AdUnitConfig>? = null,
    var preBiddingLoader: BidLoader? = null,
    var postBiddingLoader: PostBiddingLoader? = null,
    var liteLoader: LiteMediation? = null,

    var payload: String? = null,

    val amazonId: String?,
    val multiAdUiEnabled: Boolean = false
) {
    /**
     * Names of Max-typed loaders in order: base waterfall, pre-bidding, post-bidding, then the
     * lite loader's id. Base [A, B] with Max pre-bidder P gives [A, B, P]. Null only when
     * baseLoaders is null and no other loader is Max.
     */
    fun loaderNames(): List<String>? {
        var waterfall: List<String>? = baseLoaders
            ?.filter { it.mediationType == MediationType.Max }
            ?.map { it.name }

        val biddingName = preBiddingLoader
            ?.takeIf { it.mediationType == MediationType.Max }
            ?.name
        val postBiddingName = postBiddingLoader
            ?.takeIf { it.mediationType == MediationType.Max }
            ?.name
        val liteId = liteLoader
            ?.takeIf { it.mediationType == MediationType.Max }
            ?.id

        // Each step appends one name, starting a new list if the waterfall is still null.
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
