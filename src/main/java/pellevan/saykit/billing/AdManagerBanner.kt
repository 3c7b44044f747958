package pellevan.saykit.billing

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import kotlin.math.roundToLong
import kotlin.time.Duration

/**
 * Reports banner impressions and paid revenue to analytics and to the public flows, and decides
 * when an automatic banner show may happen.
 */
internal class AdManagerBanner(private val deps: ActivityComponent) : AdManagerDependencies by deps, AdDependencies {
    private var needsRefresh = true
    private var lastLoadDiff = Duration.ZERO
    private var lastShowDiff = Duration.ZERO

    val displayedFlow = MutableSharedFlow<SayKitAdDisplayedData>()
    val revenuePaidFlow = MutableSharedFlow<SayKitAdRevenuePaidData>()
    val shownFlow = MutableSharedFlow<SayKitAdShownData>()
    val bannerFlow = MutableSharedFlow<BannerStateData>()

    suspend fun trackRevenue(data: RevenueQueueData) {
        revenuePaidFlow.emitValue(
            SayKitAdRevenuePaidData(data.ad.adUnitId, data.ad.paidRevenue(), data.ad.networkPlacement)
        )
        val tracker = analytics
        // "banner_paid" is only sent when the debug level is enabled for it
        if (tracker.isEnabled("banner_paid", LogLevel.Debug)) {
            tracker.sendEvent(
                "banner_paid",
                data.ad.paidInfo(),
                (data.revenue * 100000).roundToLong(),
                createAdRequest(
                    data.ad,
                    data.adType,
                    data.cpm,
                    data.index,
                    data.infiniteAdIndex,
                    data.extraFlag,
                    data.networkName
                ),
                null,
            )
        }
    }

    suspend fun trackImpression(data: DisplayedQueueData) {
        val extra = createAdRequest(
            data.ad,
            data.adType,
            data.cpm,
            data.index,
            data.infiniteAdIndex,
            data.extraFlag,
            data.networkName
        )
        // Premium users get a separate impression event and the banner is hidden, so banner_imp is
        // never sent for them.
        if (flags.isPremiumEnabled.value) {
            analytics.track("banner_premium_imp", extra = extra, extra2 = data.adType.value)
            val adBannerModel = bannerState

            adBannerModel.hide()
        } else {
            val elapsedLatestShowSeconds = data.elapsedLatestShow.inWholeSeconds
            // Read before noFillTracker.reset() below; reversing the order would always report the
            // value after a reset.
            val elapsedFirstImpressionSeconds = noFillTracker.getElapsedSeconds()
            // 2 means the application was visible at impression time, 1 that it was not.
            val visibilityValue = if (preferences.isApplicationVisible) 2L else 1L

            analytics.track(
                "banner_imp",
                extra = extra,
                extra2 = data.adType.value,
                impressionsCounter = visibilityValue,
                elapsedLatestShowSeconds = elapsedLatestShowSeconds,
                elapsedFirstImpressionSeconds = elapsedFirstImpressionSeconds,
            )
        }
        noFillTracker.reset()
        eventDispatcher.put(AdBannerMarker(data.ad))
        displayedFlow.emitValue(
            SayKitAdDisplayedData(
                data.ad.adUnitId,
                data.ad.revenueOverride() ?: data.ad.estimatedRevenue(),
                data.ad.networkName,
                data.ad.creativeId
            )
        )

        shownFlow.emitValue(
            SayKitAdShownData(currentDateTime.getValue(), data.ad.networkName, data.ad.creativeId)
        )
    }

    fun buildBannerRequestJson(
        bannerId: String?,
        adType: AdType,
        cpm: Float?,
        index: Int?,
        infiniteAdIndex: Float?,
    ): String {
        // Null arguments leave their keys out entirely, so with only a type given the result is
        // {"type":…}.
        return JsonObject().run {
            if (bannerId != null) {
                addProperty("ad_unit_id", bannerId)
            }
            addProperty("type", adType.value)
            if (cpm != null) {
                addProperty("floor", cpm)
            }
            if (index != null) {
                addProperty("floor_index", index)
            }
            if (infiniteAdIndex != null) {
                addProperty("banner_floor_coef", infiniteAdIndex)
            }
            toString()
        }
    }

    private fun createAdRequest(
        ad: AdUnitInfo,
        adType: AdType,
        cpm: Float?,
        index: Int?,
        infiniteAdIndex: Float?,
        extraFlag: Boolean,
        networkName: String?,
    ): String {
        // Only the two bidding types get a bidding unit type; every other type is standard.
        val adUnitType = if (adType == AdType.BannerBidding || adType == AdType.NativeBidding) {
            BiddingAdUnitType(null)
        } else {
            StandardAdUnitType()
        }
        return ad.buildRequest(
            RequestPayload(
                floorPrice = cpm,
                bannerFloorCoef = infiniteAdIndex,
                floorIndex = index,
                extraFlag = extraFlag,
                networkName = networkName,
                adUnitType = adUnitType
            )
        ).toString()
    }

    companion object {

        /**
         * Unless timeouts are disabled, waits out whatever remains of LONG_TIMEOUT since the mark,
         * then suspends until the app is visible.
         */
        private suspend fun delayThenShow(bannerManager: AdManagerBanner) = with(bannerManager) {
            if (!bannerConfig.config.disableAutoBannerTimeouts) {
                val delta = timeTracker.getElapsedSinceMarked()
                if (delta < LONG_TIMEOUT) {
                    delay(LONG_TIMEOUT - delta)
                }
                visibilityState.visible.first { it == true }
            }
            if (needsRefresh) {
                tryShowBanner()
            }
        }
    }

    private fun tryShowBanner() = with(deps) {
        needsRefresh = true
        // Remote disable or premium stops a show even after the wait.
        if (RemoteConfigManager.config.adsSettings.bannerDisabled.isEnabled() || flags.isPremiumEnabled.value) {
            return@with
        }

        // Conditions are checked again here, so a show needs either disabled timeouts or
        // visibility plus LONG_TIMEOUT elapsed since the mark.
        if (bannerConfig.config.disableAutoBannerTimeouts ||
            (visibilityState.visible.value && timeTracker.getElapsedSinceMarked() >= LONG_TIMEOUT)
        ) {
            bannerState.show()
        }
    }

    /**
     * Never throws: any failure is reported and tracked as sk_exception, and null is returned.
     */
    fun serializeListOfDoubles(list: List<Double>): String? {
        return try {
            gsonHolder.gson.toJson(list, object : TypeToken<List<Double>>() {}.type)
        } catch (throwable: Throwable) {
            logger.report(throwable)

            analytics.track(
                "sk_exception",
                extra = "[AdManagerBanner][serializeListOfDoubles] list=$list",
                extra2 = throwable.message,
            )
            null
        }
    }
}
