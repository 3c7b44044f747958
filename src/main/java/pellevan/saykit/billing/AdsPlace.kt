package pellevan.saykit.billing

import com.google.gson.annotations.JsonAdapter

/**
 * One entry of ads_places: the place name, its ads group and its status ("always", "off" or
 * "skip").
 */
data class AdsPlace(
    val place: String,
    val group: String?,
    @field:JsonAdapter(AdDisplayModeAdapter::class)
    val status: AdsPlaceStatus?,
)
