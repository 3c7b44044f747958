package pellevan.saykit

import android.os.SystemClock
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.AdBannerLoadController
import pellevan.saykit.billing.AdNetwork
import pellevan.saykit.billing.AdType2
import pellevan.saykit.billing.AdsSettings
import pellevan.saykit.billing.BannerConfig
import pellevan.saykit.billing.LoadErrorEvent
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class BannerRulesTest {
    /** The game asks for the banner; true once the call returned. */
    private fun showBanner(): () -> Boolean {
        var done = false
        AppServices.coroutineScopeLogic.launch { SayKit.showBanner() }.invokeOnCompletion { done = true }
        return { done }
    }

    private fun settings(bannerDisabled: Int, banner: BannerConfig? = null) = RemoteConfigManager.config.ads_settings.let {
        AdsSettings(mediation = it.mediation, config = it.config!!.copy(banner = banner ?: it.config!!.banner), bannerDisabled = bannerDisabled)
    }

    @Test
    fun aHideDuringTheWaitPremiumOrBannerDisabledKeepItHiddenAndANoFillMovesToTheNextFloor() {
        LocalBackend.start().use { backend ->
            startGame()
            initAds(backend, mutableListOf())

            // Hidden during its wait, then with premium, then with the config's bannerDisabled,
            // the show ends without a banner; once all are off, the banner shows.
            val waiting = showBanner()
            AppServices.coroutineScopeLogic.launch { SayKit.hideBanner() }
            runClockUntil(condition = waiting)
            val waitedAt = SystemClock.elapsedRealtime()
            runClockUntil { SystemClock.elapsedRealtime() - waitedAt >= 8_000 }
            assertNull(bannerView())
            AppServices.coroutineScopeLogic.launch { SayKit.enablePremium() }
            runClockUntil(condition = showBanner())
            assertNull(bannerView())
            AppServices.coroutineScopeLogic.launch { SayKit.disablePremium() }
            RemoteConfigManager.config.ads_settings = settings(bannerDisabled = 1)
            runClockUntil(condition = showBanner())
            assertNull(bannerView())
            RemoteConfigManager.config.ads_settings = settings(bannerDisabled = 0)
            showBanner()
            runClockUntil { bannerView() != null }

            // With a base banner loaded, the bidding unit walks its floors: no fill at 8, a fill at 4.
            val banner = BannerConfig(AdNetwork.LevelPlay, listOf("levelplay-bidding-fill5", "levelplay-base"), floors = listOf(8.0, 4.0))
            RemoteConfigManager.config.ads_settings = settings(bannerDisabled = 0, banner)
            val controller = AdBannerLoadController(AdType2.BannerBase, AdType2.BannerBidding, AppServices.bannerManager)
            val errors = mutableListOf<LoadErrorEvent>()
            AppServices.adScope.launch { controller.eventFlow.collect { if (it is LoadErrorEvent) errors.add(it) } }
            AppServices.adScope.launch {
                controller.initIfNeeded(banner.adUnits, null)
                controller.reload(null, null)
            }
            runClockUntil { controller.secondaryAd() != null }
            assertEquals("levelplay-base", controller.primaryAd()!!.loadedAd!!.adUnitId)
            assertEquals(listOf(8f), errors.map { it.floor })
            assertEquals(4f, controller.secondaryAd()!!.floor)
            assertEquals(1, controller.secondaryAd()!!.floorIndex)
        }
    }
}
