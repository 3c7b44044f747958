/*
 * Holds post-bidding settings that Gson reads from JSON under short keys; times, frequency and
 * coefficient default to 1, while policy and mode default to null.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class AdPostBiddingConfig(
    @SerializedName("tms")
    val times: Int? = 1,

    @SerializedName("frq")
    val frequency: Int? = 1,

    @SerializedName("coef")
    val coefficient: Float? = 1f,

    @SerializedName("policy")
    val policy: Int? = null,

    /**
     * MediationType.id: which loaded ads the post-bid loader follows.
     */
    @SerializedName("mode")
    val mode: Int? = null,
)
