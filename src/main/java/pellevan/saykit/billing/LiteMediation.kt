/*
 * A Gson-mapped mediation entry whose JSON keys are short codes. The nullable types let keys be
 * absent. The defaults shown apply when the constructor is called directly, and toString lists
 * every field.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class LiteMediation(
    @SerializedName("id") val id: String,
    @SerializedName("mt") val mediationType: AdNetwork,
    @SerializedName("floor") val floors: List<Float>? = null,
    @SerializedName("dl") val delay: Long? = null,
    @SerializedName("sba") val skipByAd: List<String>? = null,
    @SerializedName("sbat") val skipDifferentMediation: BoolFlag? = BoolFlag.FALSE,
    @SerializedName("d") val disabled: BoolFlag? = BoolFlag.FALSE,
    @SerializedName("cfg") val config: MediationSettings? = MediationSettings(),
    @SerializedName("bcf") private val badCpmFilter: BoolFlag? = BoolFlag.FALSE,
    @SerializedName("bcfc") private val badCpmFilterCoefficient: Long? = null,
) {

    override fun toString(): String =
        "Lite(id=$id, mediationType=$mediationType, floors=$floors, delay=$delay, skipByAd=$skipByAd" +
            ", skipDifferentMediation=$skipDifferentMediation, disabled=$disabled, config=$config, badCpmFilter=$badCpmFilter" +
            ", badCpmFilterCoefficient=$badCpmFilterCoefficient)"
}
