package pellevan.saykit.billing

/**
 * One entry of ads_places: the place name, its ads group and its status.
 */
data class AdsPlace(
    val place: String,
    val group: String?,
    val status: ServiceMarker?,
)
