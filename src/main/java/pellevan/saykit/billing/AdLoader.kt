package pellevan.saykit.billing

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import pellevan.saykit.internal.AdType

/**
 * One ad unit of a mediation SDK for one ad type: it loads an ad at a time and shows it. Its events
 * tell the fullscreen manager what happens to the ad.
 */
interface AdLoader {
    val adUnitId: String

    /**
     * The ad loaded and not yet shown, or null.
     */
    val loadedAd: AdInfo?
    val events: Flow<AdEvent2>

    suspend fun initialize()

    /**
     * Loads an ad and waits for the outcome.
     */
    suspend fun load(options: LoadOptions): LoadResult

    /**
     * Shows the loaded ad in the game's activity.
     */
    suspend fun show(request: ShowRequest)

    fun isReady(): Boolean

    /**
     * Drops the loaded ad when the SDK no longer holds it.
     */
    fun destroy()
}

/**
 * What a load asks for: the floor (a CPM in USD), where the ad unit stands in the waterfall, and
 * what the ad gets tagged with.
 */
class LoadOptions(
    @JvmField val adUnitType: AdUnitType = EmptyOptions(),
    val requestedAt: Duration? = null,
    @JvmField val floor: Float? = null,
    @JvmField val floorIndex: Int? = null,
    @JvmField val payload: String? = null,
    @JvmField val bidding: Boolean? = null,
    /**
     * How long the load may take, in milliseconds; null leaves it to the SDK.
     */
    @JvmField val timeout: Long? = null,
    @JvmField val floorCoefficient: Float? = null,
    @JvmField val postBidNetworkCoefficient: Float? = null,
    @JvmField val params: Map<String, String>? = null,
) {
    override fun toString(): String =
        "LoadOptions(adUnitType=$adUnitType, floor=$floor, floorIndex=$floorIndex, payload=$payload, bidding=$bidding, timeout=$timeout)"
}

sealed interface LoadResult

data class LoadSuccess(val adInfo: AdInfo) : LoadResult

data class LoadFailure(val error: ErrorInfo) : LoadResult

/**
 * One show: where the game shows the ad, the floor it was loaded at and why it was picked.
 */
data class ShowRequest(
    val placement: String,
    val floor: Float?,
    val floorIndex: Int?,
    val reason: SelectReason? = null,
)

enum class SelectReason(val key: String) {
    HighestRevenue("revenue"),
    Priority("priority"),
    NothingElse("nothing_else"),
    Double("double"),
}

/**
 * Makes the loaders of one mediation SDK.
 */
interface LoaderFactory {
    fun create(adType: AdType, adUnitId: String): AdLoader
}
