/*
 * Keeps bounded, newest-first impression histories per ad type plus fallback counters from the
 * host's session store, all guarded by one Mutex. Additions push to the front and trim the tail to
 * a per-type limit that updateLimits can only raise, up to 1000. getCounters prefers counters on
 * the newest impression, else what loadCounters last read.
 */
package pellevan.saykit.billing

import java.util.LinkedList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdJournal(
    host: AdJournalDependencies
) : ImpressionJournal, SessionProvider by host {
    /**
     * Used for sessionStore; SessionProvider members are also delegated to this object.
     */
    private val host: SessionProvider = host

    /**
     * Null until loadCounters runs; getCounters falls back to them when no entry counters apply.
     */
    private var interstitialCounters: LoadsAndImpressions? = null
    private var rewardedCounters: LoadsAndImpressions? = null

    private val interstitialImpressions = LinkedList<ImpressionEntry>()
    private val rewardedImpressions = LinkedList<ImpressionEntry>()
    private val bannerImpressions = LinkedList<BannerImpressionEntry>()

    private var interstitialLimit: Int = 20
    private var rewardedLimit: Int = 20
    private var bannerLimit: Int = 20

    private val mutex = Mutex()

    /**
     * Does not lock; only called from methods already holding the mutex.
     */
    private fun getImpressions(type: AdType): LinkedList<ImpressionEntry> =
        when (type) {
            AdType.Interstitial -> interstitialImpressions
            AdType.Rewarded -> rewardedImpressions
        }

    /**
     * take copies at most limit newest entries, so callers get a snapshot unaffected by later
     * pushes.
     */
    suspend fun getBannerImpressions(limit: Int): List<BannerImpressionEntry> =
        mutex.withLock {
            bannerImpressions.take(limit)
        }

    suspend fun getImpressions(type: AdType, limit: Int): List<ImpressionEntry> =
        mutex.withLock {
            getImpressions(type).take(limit)
        }

    /**
     * Doubles each given value and clamps it between the current limit and 1000: with the limit at
     * 20, i=5 stays 20, i=300 gives 600, i=800 gives 1000; null skips.
     */
    suspend fun updateLimits(i: Int?, r: Int?, b: Int?) = mutex.withLock {
        i?.let { interstitialLimit = (2 * it).coerceIn(interstitialLimit, 1000) }
        r?.let { rewardedLimit = (2 * it).coerceIn(rewardedLimit, 1000) }
        b?.let { bannerLimit = (2 * it).coerceIn(bannerLimit, 1000) }

        logger.debug("[LiveUpdates][AdJournal] new limits: inter=$interstitialLimit, rv=$rewardedLimit, banner=$bannerLimit")
    }

    suspend fun loadCounters() = mutex.withLock {
        interstitialCounters = host.sessionStore.run {
            LoadsAndImpressions(
                interstitialLoadsTotal,
                interstitialLoadsSession,
                interstitialImpressionsTotal,
                interstitialImpressionsSession
            )
        }
        rewardedCounters = host.sessionStore.run {
            LoadsAndImpressions(
                rewardedLoadsTotal,
                rewardedLoadsSession,
                rewardedImpressionsTotal,
                rewardedImpressionsSession
            )
        }
    }

    suspend fun getCounters(type: AdType): LoadsAndImpressions? = mutex.withLock {
        // Only the newest entry is checked; if its counters are null, the loaded counters are
        // used, not older entries.
        getImpressions(type).firstOrNull()?.counters ?: when (type) {
            AdType.Interstitial -> interstitialCounters
            AdType.Rewarded -> rewardedCounters
        }
    }

    suspend fun replaceImpression(
        type: AdType,
        info: AdInfo,
        replacementAdInfo: String,
        counters: LoadsAndImpressions?
    ) = mutex.withLock {
        val impressions = getImpressions(type)
        // Matches on network, ad unit and creative; since the list is newest first, the latest
        // matching impression is chosen.
        val index = impressions.indexOfFirst {
            it.type == type &&
                    it.info.ad.networkName == info.ad.networkName &&
                    it.info.ad.adUnitId == info.ad.adUnitId &&
                    it.info.ad.creativeId == info.ad.creativeId
        }
        if (index >= 0) {
            val entry = impressions.removeAt(index)
            // Re-pushed to the front as replaced, keeping shown and duration but taking the new
            // counters.
            impressions.push(
                ImpressionEntry(
                    entry.type,
                    entry.info,
                    entry.shown,
                    true,
                    replacementAdInfo,
                    entry.duration,
                    counters
                )
            )
        }
    }

    suspend fun addImpression(
        type: AdType,
        info: AdInfo,
        shown: Boolean,
        counters: LoadsAndImpressions?
    ) = mutex.withLock {
        // Load duration is only kept for static ad units
        val duration = info.loadStartTime?.let { info.loadEndTime - it }.takeIf { info.adUnitType == AdUnitType.Static }
        // Example: start 1000, end 1250 gives 250; a missing start gives null.
        val entry = ImpressionEntry(type, info, shown, false, null, duration, counters)
        val impressions = getImpressions(type)
        impressions.push(entry)

        val limit = when (type) {
            AdType.Interstitial -> interstitialLimit
            AdType.Rewarded -> rewardedLimit
        }
        if (limit <= 0)
            impressions.clear()

        // Removes oldest entries from the tail until the limit holds; with limit 20 and 21
        // entries, one is dropped.
        while (impressions.size > limit)
            impressions.removeLast()
    }

    /**
     * Same push-and-trim pattern as addImpression, using bannerLimit.
     */
    suspend fun addBanner(ad: Ad) = mutex.withLock {
        val entry = BannerImpressionEntry(ad)
        bannerImpressions.push(entry)

        if (bannerLimit <= 0)
            bannerImpressions.clear()

        while (bannerImpressions.size > bannerLimit)
            bannerImpressions.removeLast()
    }
}
