/*
 * Two nullable flags that Gson reads from the keys "iir" and "await", defaulting to TRUE and
 * FALSE.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class AdPreBiddingConfig(
    @SerializedName("iir")
    val iirEnabled: BoolFlag? = BoolFlag.TRUE,

    @SerializedName("await")
    val awaitBeforeShow: BoolFlag? = BoolFlag.FALSE,
)
