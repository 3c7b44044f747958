package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

object AdConfigHolder {
    /**
     * The ad units and network rules of the config in place (ads_settings.config).
     */
    fun current(): AdMediationConfig = RemoteConfigManager.config.ads_settings.config ?: AdMediationConfig()

    val config: AdMediationConfig get() = current()
}

/**
 * One ad unit of the waterfall: its network (id), its floors (CPMs in USD) tried in order, and the
 * networks (mediations) whose loaded ads make the waterfall pass it over.
 */
data class AdUnitConfig(
    val adUnitId: String,
    val id: AdNetwork,
    val floors: List<Float>? = null,
    val mediations: List<String>? = null,
    val skipTimes: BoolFlag? = null,
    val bidding: Boolean? = null,
    val params: Map<String, String>? = null,
)

/**
 * The pre-bid loader of an ad type.
 */
data class PreBidConfig(
    @SerializedName("id") private val adUnitId: String,
    @SerializedName("mt") private val network: AdNetwork,
    @SerializedName("floor") private val floors: List<Float>? = null,
    @SerializedName("dl") private val retryDelayMillis: Long? = null,
    @SerializedName("to") private val loadTimeout: Long? = null,
    @SerializedName("sc") private val skipConfig: BoolFlag? = null,
    @SerializedName("d") private val disableFlag: BoolFlag? = null,
    @SerializedName("cfg") private val showSettings: AdPreBiddingConfig? = null,
) {
    fun adUnitId() = adUnitId
    fun network() = network
    fun floors() = floors
    fun retryDelayMillis() = retryDelayMillis
    fun loadTimeout() = loadTimeout
    fun skipConfig() = skipConfig
    fun disableFlag() = disableFlag
    fun showSettings() = showSettings
}

/**
 * The post-bid loader of an ad type: its unit (id) and network, and the networks (adTypes) whose
 * loaded ads make it sit out.
 */
data class PostBiddingLoader(
    val id: String,
    val adNetwork: AdNetwork,
    val floors: List<Float>? = null,
    val config: AdPostBiddingConfig? = null,
    val bidInfo: BoolFlag? = null,
    val primaryBidInfo: BoolFlag? = null,
    val secondaryBidInfo: BoolFlag? = null,
    val delayMillis: Long? = null,
    val duration: Long? = null,
    val adTypes: List<String>? = null,
)

/**
 * The settings of the lite loader.
 */
data class MediationSettings(val doubleShow: DoubleShowConfig? = null)

/**
 * A double show: an ad of firstNetworks, then one of secondNetworks, at most maxCount times.
 */
data class DoubleShowConfig(
    val mode: String? = null,
    val maxCount: Int? = null,
    val firstNetworks: List<String>? = null,
    val secondNetworks: List<String>? = null,
)
