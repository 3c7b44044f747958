/*
 * Adapts a MAX ad to the SDK's Ad interface. Format, network, placement and creative are read from
 * the MAX ad on each call. Revenue and its precision are copied once and can be replaced later.
 */
package pellevan.saykit.billing

import com.applovin.mediation.MaxAd

/**
 * An ad MAX loaded, under the unit id the loader asked for.
 */
open class MaxAdWrapper(
    val maxAd: MaxAd,
    val metadata: AdMetadata?,
    private val adUnitId: String,
) : Ad {
    /**
     * Copied at construction, so updateRevenue can replace them. After that, the MAX ad's own
     * revenue is no longer read.
     */
    private var revenue = maxAd.revenue
    private var precision: String = maxAd.revenuePrecision

    override fun getAdUnitId(): String = adUnitId
    override fun getAdFormat(): String = maxAd.format.label
    override fun getNetworkName(): String = maxAd.networkName
    override fun getNetworkPlacement(): String = maxAd.networkPlacement
    /**
     * A null creative id is returned as the empty string.
     */
    override fun getCreativeId(): String = maxAd.creativeId.orEmpty()
    override fun getDspName(): String? = maxAd.dspName
    override fun getRevenue(): Double = revenue
    /**
     * Null without metadata. Otherwise metadata converts the current revenue, so the result
     * follows updateRevenue.
     */
    override fun getCachedRevenue(): Double? = metadata?.convert(revenue)
    override fun getRevenuePrecision(): String = precision
    override fun getMediationType(): AdNetwork = AdNetwork.Max

    override fun updateRevenue(revenue: Double, precision: String) {
        this.revenue = revenue
        this.precision = precision
    }

    override fun toString(): String = "MaxAdWrapper(adUnitId=$adUnitId, maxAd=$maxAd)"
}
