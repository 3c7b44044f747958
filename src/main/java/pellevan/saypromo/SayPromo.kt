/*
 * Public entry point for creating cross-promotion ads and generating tokens. Both public-facing
 * factories, SayPromo(context) and SayPromo(dependencies), return the sayPromo held by the service
 * locator for their argument. The third factory builds the real implementation. It delegates every
 * dependency member to a SayPromoDependencies and starts two background jobs when constructed. It
 * then turns each validated createAd call into a SayPromoAd around a new AdController that starts
 * in the Empty state.
 */
package pellevan.saypromo

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saypromo.ad.AdController
import pellevan.saypromo.ad.AdControllerState
import pellevan.saypromo.common.CoroutineContexts
import pellevan.saypromo.common.TokenLoader
import pellevan.saypromo.manager.FilesManager
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.Md5Generator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DefaultAdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Cross-promotion ads: an ad of a place is requested from the ads backend, its creative downloaded
 * and shown in a web player. One per process (SayPromo(context)).
 */
interface SayPromo {
    fun createAd(placeId: String): SayPromoAd

    fun createAd(placeId: String, bidResponse: String): SayPromoAd

    fun generateToken(callback: SayPromoTokenCallback)

    /**
     * What SayPromo takes from the app and the device.
     */
    interface Dependencies {
        val context: Context
        val advertisingClient: AdvertisingClient
        val advertisingIdManager: AdvertisingIdManager
        val appInfo: AppInfo
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val dateTimeFormatter: DateTimeFormatter
        val deviceIdManager: DeviceIdManager
        val idGenerator: IdGenerator
        val md5Generator: Md5Generator
        val settingsProperty: SettingsProperty
        val sharedJsonManager: JsonManager
        val systemInfo: SystemInfo
        val timeDiffer: TimeDiffer

        companion object {
            /**
             * The returned object also implements several components' Dependencies interfaces, so
             * it passes itself as `this` to their constructors. Each member is created lazily on
             * first access. Kotlin's default lazy is synchronized, so each member is built at most
             * once per object.
             */
            fun create(context: Context): Dependencies = object : Dependencies,
                AdvertisingClient.Dependencies,
                AdvertisingIdManager.Dependencies,
                AppInfo.Dependencies,
                DateTimeFormatter.Dependencies,
                DeviceIdManager.Dependencies,
                JsonManager.Dependencies,
                SettingsProperty.Dependencies,
                SystemInfo.Dependencies,
                TimeDiffer.Dependencies {
                // Holding the application context keeps the long-lived lazy members from
                // referencing whatever shorter-lived context the caller passed in.
                override val context: Context = context.applicationContext
                override val advertisingClient by lazy { AdvertisingClient(this) }
                // The explicit interface type keeps this property typed as AdvertisingIdManager
                // rather than as the concrete DefaultAdvertisingIdManager.
                override val advertisingIdManager: AdvertisingIdManager by lazy { DefaultAdvertisingIdManager(this) }
                override val appInfo by lazy { AppInfo(this) }
                override val currentDateTime by lazy { CurrentDateTime() }
                override val currentDuration by lazy { CurrentDuration() }
                override val dateTimeFormatter by lazy { DateTimeFormatter(this) }
                override val deviceIdManager by lazy { DeviceIdManager(this) }
                override val idGenerator by lazy { IdGenerator() }
                override val md5Generator by lazy { Md5Generator() }
                override val settingsProperty by lazy { SettingsProperty(this) }
                override val sharedJsonManager by lazy { JsonManager(this) }
                override val systemInfo by lazy { SystemInfo(this) }
                override val timeDiffer by lazy { TimeDiffer(this) }
            }
        }
    }
}

/**
 * What the SayPromo of the locator runs on.
 */
internal interface SayPromoDependencies : SayPromo.Dependencies {
    val coroutineScope: CoroutineScope
    val coroutineContexts: CoroutineContexts
    val filesManager: FilesManager
    val tokenLoader: TokenLoader

    fun createAdControllerDependencies(): AdController.Dependencies
}

/**
 * Lets any Context reach the locator, as SayPromo(context) does.
 */
internal val Context.sayPromoServiceLocator: SayPromoServiceLocator
    get() = getSayPromoServiceLocator(this)

/**
 * Same lookup keyed by a Dependencies object, which the internal SayPromo(dependencies) factory
 * uses.
 */
internal val SayPromo.Dependencies.sayPromoServiceLocator: SayPromoServiceLocator
    get() = getSayPromoServiceLocator(this)

@JvmName("sayPromoServiceLocatorOf")
internal fun Context.getSayPromoServiceLocator(): SayPromoServiceLocator = sayPromoServiceLocator

/**
 * Named like a constructor, which is why the function-name lint is suppressed. It returns the
 * locator's instance instead of building a new one.
 */
@Suppress("FunctionName")
fun SayPromo(context: Context): SayPromo {
    return context.sayPromoServiceLocator.sayPromo
}

@Suppress("FunctionName")
internal fun SayPromo(dependencies: SayPromo.Dependencies): SayPromo {
    return dependencies.sayPromoServiceLocator.sayPromo
}

/**
 * This is the overload that actually builds the implementation. The other two only reach it
 * indirectly through the locator.
 */
@Suppress("FunctionName")
internal fun SayPromo(
    dependencies: SayPromoDependencies,
): SayPromo {
    // Delegation with `by` makes coroutineScope, idGenerator, tokenLoader and the other dependency
    // members inside this body read straight from `dependencies`.
    return object : SayPromo, SayPromoDependencies by dependencies {
        init {
            // Drop stale cached creatives and prefetch the advertising id in the background
            coroutineScope.launch(
                coroutineContexts.work + ignoreErrorCoroutineContext
            ) {
                filesManager.clearAllCreatives()
            }

            coroutineScope.launch(
                coroutineContexts.work + ignoreErrorCoroutineContext
            ) {
                advertisingIdManager.getOrLoad()
            }
        }

        private fun createSayPromoAd(
            placeId: String,
            bidResponse: String?,
        ): SayPromoAd {
            // A new id is generated on every call, so each SayPromoAd gets its own id even when
            // the placeId repeats.
            val adId = idGenerator.generate(20)
            // Every ad gets a new AdController with its own controller dependencies. It starts in
            // Empty, holding the place, the id and a bid response that is null on the plain path.
            return SayPromoAd(
                adController = AdController(
                    initialState = AdControllerState.Empty(
                        placeId = placeId,
                        adId = adId,
                        bidResponse = bidResponse,
                    ),
                    dependencies = createAdControllerDependencies(),
                ),
            )
        }

        override fun createAd(placeId: String): SayPromoAd {
            // The trimmed value is what the ad stores. A placeId that is blank makes require throw
            // IllegalArgumentException, for example "   ".
            val trimmedPlaceId = placeId.trimOrNullIfBlank()
            require(trimmedPlaceId != null) { "placeId is null or blank" }
            return createSayPromoAd(
                placeId = trimmedPlaceId,
                bidResponse = null,
            )
        }

        /**
         * Bidding variant: both arguments must be non-blank.
         */
        override fun createAd(placeId: String, bidResponse: String): SayPromoAd {
            val trimmedPlaceId = placeId.trimOrNullIfBlank()
            // placeId is checked first, so when both arguments are blank the exception names
            // placeId.
            require(trimmedPlaceId != null) { "placeId is null or blank" }
            val trimmedBidResponse = bidResponse.trimOrNullIfBlank()
            require(trimmedBidResponse != null) { "bidResponse is null or blank" }
            return createSayPromoAd(
                placeId = trimmedPlaceId,
                bidResponse = trimmedBidResponse,
            )
        }

        override fun generateToken(callback: SayPromoTokenCallback) {
            // No token is returned here; the result arrives only through the callback passed to
            // tokenLoader.
            tokenLoader.load(callback)
        }
    }
}
