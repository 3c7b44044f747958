package pellevan.saykit.billing

/**
 * What the load that brought an ad asked for.
 */
data class AdMetadata(
    val bidding: Boolean?,
    val timeout: Long?,
    val adUnitType: AdUnitType?,
    val floor: Float?,
) {
    /**
     * The revenue of one impression: what the network reports or, when it reports none, the floor
     * the ad was loaded at (a CPM, so per thousand impressions).
     */
    fun convert(revenue: Double): Double = if (revenue > 0) revenue else (floor ?: 0f) / 1000.0
}
