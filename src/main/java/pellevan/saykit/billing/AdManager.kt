package pellevan.saykit.billing

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AdManager(
    deps: AdManagerComponent
) : AdManagerApi, AdManagerDependencies by deps {

    private val initialized = MutableStateFlow(false)
    private var initJob: Job? = null

    suspend fun initialize() {
        // Returns early only after initMediation has finished and set the flag; while a lazy job
        // is still running, a repeat call gets past this check.
        if (initialized.value) return

        appLifecycle.foregrounded
            .onEach {
                FlowWatcher(this).invoke(it)
            }.launchIn(scope)

        val lazyInit = remoteConfigProvider.config.runtime.sk_lazy_mediation.isEnabled()
        if (lazyInit) {
            // Lazy mediation: initialization runs in a job that is started only once.
            if (initJob?.isActive != true) {
                initJob = launchJob { initMediation() }
            }
        } else {
            initMediation()
        }
    }

    suspend fun initMediation(): Boolean {
        val mediationMatrix = parsedItems(remoteConfigProvider.config.ads_settings.mediation)
            .also { logger.debug("[AdManager][initInternal] mediationMatrix=$it") }
        // A null or empty matrix leaves the flag false, so ensureInitialized keeps rejecting
        // calls.
        if (mediationMatrix.isNullOrEmpty()) {
            analytics.trackEvent(
                "sk_error",
                message = "[AdManager][initInternal] can't initialize mediation with empty config",
            )
            return false
        }
        // Groups run one after another. Adapters within a group start concurrently, and the next
        // group waits for all of them. Empty groups are skipped.
        mediationMatrix.forEach { mediationConfigItems ->
            if (mediationConfigItems.isNotEmpty()) {
                val asyncList = mediationConfigItems.map {
                    scope.async {
                        mediationAdapterProvider.getAdapter(it.type).initialize(this@AdManager)
                    }
                }
                asyncList.awaitAll()
            }
        }

        // Set only after every group has finished, before the banner, rewarded and inplay managers
        // are initialized.
        initialized.value = true
        bannerAdManager.initialize()
        rewardedAdManager.initialize()
        inplayAdManager.initialize()
        return true
    }

    /**
     * The method name is used only in the warning log.
     */
    fun ensureInitialized(method: String): Boolean {
        if (initialized.value) return true
        logger.warning("[AdManager][$method] Mediation not initialized yet. Ignoring call.")
        return false
    }

    suspend fun showMediationDebugger() {
        if (!ensureInitialized("showMediationDebugger")) return
        val types = parsedItems(remoteConfigProvider.config.ads_settings.mediation)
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
}
