/*
 * Only the first call to initIfNeeded gets past the compareAndSet; any later call returns at once,
 * even while the first is still running. The steps run in a fixed order on the caller's coroutine,
 * and each phase goes through moveTo before its work starts. If a step throws, state stays at that
 * phase and started stays true.
 */
package pellevan.saykit.internal

import java.util.concurrent.atomic.AtomicBoolean
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SafeSuspendRunner
import pellevan.saykit.billing.WarmupRunner

/**
 * Runs init once: the remote config first, then the services that need it. Each step is reported
 * through state and the game's callback, and the last one is Done.
 */
class InitializerImpl {
    /**
     * Written only through moveTo.
     */
    @Volatile
    var state: SayKitInitState = SayKitInitState.NotStarted
        private set

    /**
     * Invoked in the init coroutine on each change; a callback set later misses past phases but
     * can read state.
     */
    @Volatile
    var stateChangedCallback: SayKitInitStateChangedCallback? = null

    /**
     * The config the game passed to the first initIfNeeded.
     */
    @Volatile
    var config: SayKitConfig? = null
        private set

    private val started = AtomicBoolean(false)

    suspend fun initIfNeeded(config: SayKitConfig, environmentParams: String?, rawConfigJson: String?) {
        // A later call's config, environment parameters and raw JSON are ignored.
        if (!started.compareAndSet(false, true)) return
        this.config = config
        AppServices.backendRedirect.configure(environmentParams)
        RemoteConfigManager.rawConfigJson = rawConfigJson

        moveTo(SayKitInitState.RemoteConfig)
        SafeSuspendRunner().run()

        moveTo(SayKitInitState.Services)
        AppServices.advertisingId.getOrLoad()
        (AppServices.powerTracker as PowerTrackerImpl).bindListeners()
        AppServices.storage.countLaunch()
        AppServices.tutorialTracker.onSessionStarted()
        AppServices.userId.applyUserId()
        // Adjust is initialized only when the config has a token.
        config.adjustToken?.let { AppServices.adjustGateway.initialize(it) }
        AppServices.sayCatalogueManager.init()
        AppServices.localizationManager.start()
        AppServices.consentManager.requestConsent()
        AppServices.billingManager.init()
        AppServices.adManager.initialize()
        WarmupRunner.run()

        // Done is reported before the analytics flush.
        moveTo(SayKitInitState.Done)
        AppServices.analytics.flush()
    }

    private fun moveTo(state: SayKitInitState) {
        // State is set before the callback runs, so the callback reads the new value.
        this.state = state
        stateChangedCallback?.onInitStateChanged(state)
    }
}
