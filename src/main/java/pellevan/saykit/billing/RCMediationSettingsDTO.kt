/*
 * Gson-mapped settings: "init" holds items by key, "cfg" the config. Both are optional.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class RCMediationSettingsDTO(
    @SerializedName("init") val itemsRaw: Map<String, ItemDto>? = null,
    @SerializedName("cfg") val config: ConfigDto? = null,
)
