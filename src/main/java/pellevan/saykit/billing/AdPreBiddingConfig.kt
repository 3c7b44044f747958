package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so missing JSON keys keep them. An explicit null still sets null.
 */
internal data class AdPreBiddingConfig(
    @SerializedName("iir")
    val iirEnabled: FilterFlag? = FilterFlag.IirDefault,

    @SerializedName("await")
    val awaitBeforeShow: FilterFlag? = FilterFlag.AwaitDefault,
)
