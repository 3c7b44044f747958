package pellevan.saykit.internal

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.billing.ActivityComponent
import pellevan.saykit.billing.HideBannerAction
import pellevan.saykit.billing.MediationParser.parsedItems
import pellevan.saykit.billing.RemoteConfigManager

/**
 * Ads through mediation: init of the mediation SDKs the config names, then banner, interstitial,
 * rewarded and in-play ads.
 */
class AdManagerImpl(
    val dependencies: Dependencies
) : ActivityComponent by dependencies {
    interface Dependencies : ActivityComponent {
        val inPlayAdManager: InPlayAdManagerImpl
        val fullscreenAdManager: FullscreenAdManagerImpl
        val bannerManager: BannerManagerImpl
    }

    private val initialized = MutableStateFlow(false)
    private var initJob: Job? = null

    suspend fun initialize() {
        // Returns early only after initMediation has finished and set the flag; while a lazy job
        // is still running, a repeat call gets past this check.
        if (initialized.value) return

        val lazyInit = FlagHelper.isEnabled(RemoteConfigManager.config.runtime.sk_lazy_mediation)
        if (lazyInit) {
            // Lazy mediation: initialization runs in a job that is started only once.
            if (initJob?.isActive != true) {
                initJob = adScope.launch { initMediation() }
            }
        } else {
            initMediation()
        }
    }

    suspend fun initMediation(): Boolean {
        val mediationMatrix = parsedItems(RemoteConfigManager.config.ads_settings.mediation)
            .also { logger.debug("[AdManager][initInternal] mediationMatrix=$it") }
        // A null or empty matrix leaves the flag false, so isInitialized keeps rejecting
        // calls.
        if (mediationMatrix.isNullOrEmpty()) {
            analytics.trackEvent(
                "sk_error",
                strParam1 = "[AdManager][initInternal] can't initialize mediation with empty config",
            )
            return false
        }
        // Groups run one after another. Adapters within a group start concurrently, and the next
        // group waits for all of them. Empty groups are skipped.
        mediationMatrix.forEach { mediationConfigItems ->
            if (mediationConfigItems.isNotEmpty()) {
                val asyncList = mediationConfigItems.map {
                    adScope.async {
                        mediationAdapterProvider.getAdapter(it.type).initialize(it)
                    }
                }
                asyncList.awaitAll()
            }
        }

        // Set only after every group has finished, before the banner, fullscreen and inplay managers
        // are initialized.
        initialized.value = true
        bannerAdManager.initialize()
        fullscreenAdManager.initialize()
        inplayAdManager.initialize()
        return true
    }

    val deps: Dependencies get() = dependencies
    private val bannerAdManager get() = dependencies.bannerManager
    private val fullscreenAdManager get() = dependencies.fullscreenAdManager
    private val inplayAdManager get() = dependencies.inPlayAdManager

    fun ensureInitialized(method: String): Boolean = isInitialized(method)

    /**
     * The method name is used only in the warning log.
     */
    fun isInitialized(method: String): Boolean {
        if (initialized.value) return true
        logger.warning("[AdManager][$method] Mediation not initialized yet. Ignoring call.")
        return false
    }

    suspend fun showMediationDebugger() {
        if (!isInitialized("showMediationDebugger")) return
        val types = parsedItems(RemoteConfigManager.config.ads_settings.mediation)
            ?.flatten()?.map { it.type }?.distinct()
        if (types.isNullOrEmpty()) {
            logger.warning("[AdManager][showMediationDebugger] No mediation config found.")
            return
        }
        for (type in types) {
            val loader = mediationAdapterProvider.getAdapter(type)
            loader.showMediationDebugger()
            // Spaces consecutive debuggers one second apart.
            delay(1000)
        }
    }

    /**
     * The game asks for the banner: it shows once the auto-show's wait is over.
     */
    suspend fun showBanner() {
        if (!isInitialized("showBanner")) return
        dependencies.bannerManager.showBanner()
    }

    suspend fun hideBanner() = HideBannerAction(this)()

    /**
     * The game showed the player an offer to watch an interstitial (interstitial_offer event).
     */
    suspend fun trackInterstitialOffer(place: String?, extra: String?) {
        analytics.trackEvent("interstitial_offer", strParam1 = place, strParam2 = extra)
    }

    /**
     * The game showed the player an offer to watch a rewarded ad (rewarded_offer event); param1 is
     * 1 while the game limits how often the offer is taken.
     */
    suspend fun trackRewardedOffer(place: String?, extra: String?, limitEnabled: Boolean) {
        analytics.trackEvent("rewarded_offer", param1 = if (limitEnabled) 1 else 0, strParam1 = place, strParam2 = extra)
    }
}
