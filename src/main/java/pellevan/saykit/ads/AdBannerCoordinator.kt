/*
 * Drives a rotating ad slot: it is a suspend function over a ProducerScope, so each View sent into
 * the scope becomes the next ad shown. invoke reloads the native and banner controllers without
 * floors and starts the first session. Each session retries the load tasks every second until
 * chooseAndLoad picks the highest-valued ad from up to four loaded slots. It then sends that ad's
 * view, emits a shown event and launches tracking, report and show jobs. When its refresh interval
 * passes or the state flow yields, the next session begins and first starts the lazy job that ends
 * the previous ad.
 */
package pellevan.saykit.ads

import android.view.View
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.billing.AdType2
import pellevan.saykit.billing.BannerEvent
import pellevan.saykit.billing.BannerShownEvent
import pellevan.saykit.billing.RemoteConfigManager

class AdBannerCoordinator(private val host: AdBannerHost) : suspend (ProducerScope<View>) -> Unit {

    /**
     * Both controllers reload with no floors before the first session, so the first pick compares
     * unfloored ads. No earlier display job exists yet, hence the null.
     */
    override suspend fun invoke(scope: ProducerScope<View>) {
        host.dependencies.nativeController().reload(null, null)
        host.dependencies.bannerController().reload(null, null)
        runSession(scope, host, null)
    }

    companion object {

        @JvmStatic
        suspend fun loopRefresh(scope: ProducerScope<View>, host: AdBannerHost): BannerCandidate {
            // Each pass runs the native and banner load tasks concurrently in the producer scope
            // and waits for both before choosing. If no slot holds an ad, it retries after one
            // second, so this returns only once an ad is available and can loop indefinitely.
            while (true) {
                val tasks = listOf(
                    scope.async { NativeLoadTask(host) },
                    scope.async { BannerLoadTask(host) },
                )
                tasks.awaitAll()
                val candidate = chooseAndLoad(host)
                if (candidate != null) return candidate
                delay(1.seconds)
            }
        }

        @JvmStatic
        suspend fun runSession(scope: ProducerScope<View>, host: AdBannerHost, previousDisplayFailedJob: Job?) {
            val cand = loopRefresh(scope, host)
            val ad = cand.ad
            val refreshInterval = cand.refreshInterval
            // Starting the previous session's lazy job here ends the old ad only after a
            // replacement has been chosen, just before the new view is sent.
            previousDisplayFailedJob?.start()
            // The non-null assertion throws a NullPointerException if getView returns null, which
            // ends the session with that exception.
            scope.send(ad.getView()!!)
            host.events.emit(
                BannerShownEvent(ad, refreshInterval)
            )
            // These three jobs run in the producer scope alongside the wait below, and are handed
            // to endSession so the next session can finish them off.
            val noFillJob = scope.launch { host.deps.trackingStore.watch(ad, host) }
            val reportJob = scope.launch { ReportTask(ad, host) }
            val showJob = scope.launch { ShowTask(ad, host) }
            // Lazy, so it runs only when the next session starts it.
            val displayFailedJob = scope.launch(start = CoroutineStart.LAZY) {
                host.endSession(ad, noFillJob, reportJob, showJob)
            }
            // Wait for the refresh interval to pass or for the state flow to signal, whichever comes first
            merge(
                flow { delay(refreshInterval); emit(Unit) },
                flow { host.stateFlow.first(); emit(Unit) },
            ).first()
            // Each session calls the next one, so sessions keep rotating until the producer scope
            // is cancelled or something throws.
            runSession(scope, host, displayFailedJob)
        }

        @JvmStatic
        suspend fun chooseAndLoad(host: AdBannerHost): BannerCandidate? {
            // Returning null here makes loopRefresh wait one second and run the load tasks again.
            if (host.dependencies.nativeController().primaryAd() == null && host.dependencies.nativeController().secondaryAd() == null &&
                host.dependencies.bannerController().primaryAd() == null && host.dependencies.bannerController().secondaryAd() == null) {
                host.dependencies.logger().log("[AdBannerCoordinator][chooseAndLoad] No loaded banners")
                return null
            }
            // The order decides ties: maxByOrNull keeps the first maximal element, so native
            // primary beats native secondary, then banner primary, then banner secondary.
            val candidates = listOfNotNull(
                host.dependencies.nativeController().primaryAd(),
                host.dependencies.nativeController().secondaryAd(),
                host.dependencies.bannerController().primaryAd(),
                host.dependencies.bannerController().secondaryAd(),
            )
            host.dependencies.remoteConfig()
            val rc = RemoteConfigManager.instance.getAds_settings()
            val nativeRevenue = host.nativeRefreshInterval(rc)
            val bannerRevenue = host.bannerRefreshInterval(rc)
            // Each candidate is scored only by its kind: every native ad gets the native value and
            // every banner ad gets the banner value, so two ads of the same kind always tie.
            val items = candidates.map { view ->
                val nativeType = view.getType() == AdType2.NativeBase || view.getType() == AdType2.NativeBidding
                val candidateRevenue = if (nativeType) nativeRevenue else bannerRevenue
                BannerCandidate(view, candidateRevenue)
            }
            val best = items.maxByOrNull { it.revenue() } ?: return null
            host.dependencies.logger().log("[AdBannerCoordinator][chooseAndLoad] type=${best.ad.getType()}, network=${best.ad.adInfo().getNetworkName()}, revenue=${best.revenue()}")
            // The comparison event is emitted only when there was a real choice, and an absent
            // type is reported as -1.0. For example, native bidding at 2.0 and banner base at 1.5
            // give 1, [2.0, -1.0], [-1.0, 1.5].
            if (items.size > 1) {
                val nativeBidding = items.firstOrNull { it.ad.getType() == AdType2.NativeBidding }?.revenue() ?: -1.0
                val nativeBase = items.firstOrNull { it.ad.getType() == AdType2.NativeBase }?.revenue() ?: -1.0
                val bannerBidding = items.firstOrNull { it.ad.getType() == AdType2.BannerBidding }?.revenue() ?: -1.0
                val bannerBase = items.firstOrNull { it.ad.getType() == AdType2.BannerBase }?.revenue() ?: -1.0
                val prefersNative = best.ad.getType() == AdType2.NativeBase || best.ad.getType() == AdType2.NativeBidding
                host.events.emit(
                    BannerEvent(
                        if (prefersNative) 1 else 0,
                        listOf(nativeBidding, nativeBase),
                        listOf(bannerBidding, bannerBase)
                    )
                )
            }
            host.dependencies.remoteConfig()
            val adsSettings = RemoteConfigManager.instance.getAds_settings()
            val floorFromSettings = adsSettings.getBanner_floor_coef()
            // A coefficient of zero or below counts as unset.
            val coef = if (floorFromSettings > 0) floorFromSettings else null
            val floorValue = computeFloor(host, candidates)
            // The stored coefficient is read under the store's lock and, when present, overrides
            // the remote one.
            val floorFromStore = host.dependencies.floorStore().let { store -> synchronized(store.lock) { store.floorCoef } }
            val finalFloor = floorFromStore ?: coef
            val selectedNative = best.ad.getType() == AdType2.NativeBase || best.ad.getType() == AdType2.NativeBidding
            val id = best.ad.adInfo().getAdUnitId()
            // Only the controller that supplied the shown ad reloads with floors, and the other
            // reloads unfloored. setBothLoaded records whether both slots of the supplying
            // controller were filled.
            if (!selectedNative) {
                best.ad.setBothLoaded(host.dependencies.bannerController().primaryAd() != null && host.dependencies.bannerController().secondaryAd() != null)
                host.dependencies.bannerController().setShownAdUnitId(id)
                host.dependencies.bannerController().reload(floorValue, finalFloor)
                host.dependencies.nativeController().reload(null, null)
            } else {
                best.ad.setBothLoaded(host.dependencies.nativeController().primaryAd() != null && host.dependencies.nativeController().secondaryAd() != null)
                host.dependencies.nativeController().setShownAdUnitId(id)
                host.dependencies.nativeController().reload(floorValue, finalFloor)
                host.dependencies.bannerController().reload(null, null)
            }
            return best
        }

        // Floor from the base banner and base native ads: type 1 takes the higher one, type 2 the lower one
        private fun computeFloor(host: AdBannerHost, ads: List<BannerAd>): Float? {
            // With one ad or none there is nothing to compare, so there is no floor.
            if (ads.size <= 1) return null
            host.dependencies.remoteConfig()
            val floorType = RemoteConfigManager.instance.getAds_settings().getBanner_floor_type()
            if (floorType != 1 && floorType != 2) return null
            // Each ad's floor is its eCPM, falling back to revenue, and both a base banner and a
            // base native ad are needed. For example, banner 0.8 and native 0.5 give 0.8 for type
            // 1 and 0.5 for type 2; any other type gives null.
            val bannerFloor = ads.firstOrNull { it.getType() == AdType2.BannerBase }?.adInfo()?.let { info -> info.ecpm() ?: info.revenue() }
            val nativeFloor = ads.firstOrNull { it.getType() == AdType2.NativeBase }?.adInfo()?.let { info -> info.ecpm() ?: info.revenue() }
            if (bannerFloor == null || nativeFloor == null) return null
            return if (floorType == 1) {
                if (bannerFloor > nativeFloor) bannerFloor.toFloat() else nativeFloor.toFloat()
            } else {
                if (bannerFloor > nativeFloor) nativeFloor.toFloat() else bannerFloor.toFloat()
            }
        }
    }
}
