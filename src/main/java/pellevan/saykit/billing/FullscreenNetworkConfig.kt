/*
 * Describes one network's fullscreen ad setup as parsed by Gson from JSON keys such as mts, cpm_c
 * and imp_type. Optional tuning values stay null when they are absent.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class FullscreenNetworkConfig(
    @SerializedName("network") val network: String,
    @SerializedName("mts") val mediations: List<AdNetwork>,
    @SerializedName("types") val adTypes: List<Int>,
    @SerializedName("cpm_c") val cpmCoefficient: Float? = null,
    @SerializedName("skip_times") val skipTimes: Int? = null,
    @SerializedName("safe_skip_time") val safeSkipTimeout: Int? = null,
    @SerializedName("pb_cpm_c") val postBidCpmCoefficient: Float? = null,
    @SerializedName("imp_type") private val impressionTypeValue: Int?
) {
    /**
     * Maps the raw imp_type number to the NetworkImpressionType entry with the same value. It
     * falls back to Compare when the number is null or matches no entry.
     */
    val impressionType: NetworkImpressionType
        get() = NetworkImpressionType.entries.find { it.value == impressionTypeValue } ?:
            NetworkImpressionType.Compare

    /**
     * Prints the raw imp_type number, not the resolved impressionType.
     */
    override fun toString(): String {
        return "AdFullscreenNetworkConfig(" +
                "network=$network, " +
                "mediations=$mediations, " +
                "adTypes=$adTypes, " +
                "cpmCoefficient=$cpmCoefficient, " +
                "skipTimes=$skipTimes, " +
                "safeSkipTimeout=$safeSkipTimeout, " +
                "postBidCpmCoefficient=$postBidCpmCoefficient, " +
                "impressionType=$impressionTypeValue" +
                ")"
    }
}
