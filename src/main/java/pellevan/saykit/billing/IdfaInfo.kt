/*
 * Holds the advertising id, starting from the value saved in settings or from an empty string.
 * loadAdvertisingId fetches the id, logs it, then writes it to both settings and the field.
 */
package pellevan.saykit.billing

internal class IdfaInfo(
    activity: ActivityComponent
) : AdvertisingIdProvider,
    AdvertisingIdDependencies by activity {
    var advertisingId: String = activity.settings.advertisingId ?: ""

    suspend fun loadAdvertisingId() {
        val advertisingId = getAdvertisingIdManager().getOrLoad()
        logger.debug("[AdvertisingId] value=$advertisingId")
        settings.advertisingId = advertisingId
        this@IdfaInfo.advertisingId = advertisingId
    }
}
