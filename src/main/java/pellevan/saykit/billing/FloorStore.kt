package pellevan.saykit.billing

import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration

/**
 * The show state of a fullscreen cache: when it started, and for each ad unit how many shows of
 * other units passed it over while it held an ad (a network's skip_times counts these).
 */
class FloorStore {
    var startedAt: Duration = Duration.ZERO
    val counts: MutableMap<String, Int> = ConcurrentHashMap()

    val lock = Any()

    /**
     * The banner's floor coefficient; when set, it overrides ads_settings.banner_floor_coef.
     */
    var floorCoef: Float? = null

    /**
     * The shown unit starts over from 0; every other unit that held an ad was passed over once more.
     */
    fun markShown(adUnitId: String, loadedAds: List<AdInfo>) {
        counts[adUnitId] = 0
        loadedAds.map { it.ad.adUnitId }.filter { it != adUnitId }.distinct().forEach {
            counts[it] = (counts[it] ?: 0) + 1
        }
    }
}
