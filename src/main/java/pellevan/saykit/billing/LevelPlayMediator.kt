/*
 * Initializes the LevelPlay SDK once, using the item's app key and the device id as user id, and
 * opens its test suite when ad settings ask for it. initialize sets a guard flag, then suspends
 * while InitResultListener holds the continuation, and finally emits into statusFlow.
 * showMediationDebugger first waits on statusFlow, so a call made before initialization is held
 * until initialize emits. Banner dimensions switch between leaderboard and standard sizes
 * depending on whether the device is a tablet.
 */
package pellevan.saykit.billing

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayInitRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.internal.AppServices
import pellevan.shared.util.isTablet

/**
 * Mediation component backed by LevelPlay.
 */
internal class LevelPlayMediator(
    private val delegate: ActivityComponent
) : MediationLoader, ActivityComponent by delegate {

    override val loaderFactory: LoaderFactory = LevelPlayLoaderFactory(delegate)

    private var initialized = false
    /**
     * Stays null until initialize finishes, whether or not LevelPlay actually started, and this is
     * what releases waiters in showMediationDebugger.
     */
    private val statusFlow = MutableStateFlow<Unit?>(null)

    /**
     * Recomputed on every read, so the result follows the current tablet check rather than a
     * cached size.
     */
    val bannerHeight: Int
        get() = if (isTablet(delegate.context)) {
            LevelPlayAdSize.LEADERBOARD.height
        } else {
            LevelPlayAdSize.BANNER.height
        }
    val bannerWidth: Int
        get() = if (isTablet(delegate.context)) {
            LevelPlayAdSize.LEADERBOARD.width
        } else {
            LevelPlayAdSize.BANNER.width
        }
    /**
     * Suspends until initialize has emitted into statusFlow.
     */
    override suspend fun showMediationDebugger() {
        ActivityAwaiter.awaitNotNull(statusFlow)
        LevelPlay.launchTestSuite(delegate.context)
    }

    override suspend fun initialize(item: ItemDto) {
        if (initialized) {
            return
        }
        // The flag is set before the first suspension, so a second call during initialization
        // returns at once. It is never reset, so a run without an app key is not retried.
        initialized = true

        crashlytics.firebaseCrashlytics.setCustomKey("level_play_mediation_version", LevelPlay.getSdkVersion())

        if (adSettings.isTestSuite) {
            LevelPlay.setMetaData("is_test_suite", "enable")
            LevelPlay.setAdaptersDebug(true)
        }

        val appKey = item.key
        // Without an app key, the error is logged and execution still reaches the emit below, so
        // debugger callers are released even though LevelPlay was never initialized.
        if (appKey == null) {
            logger.error("[LevelPlayMediation] AppKey is missing from settings")
        } else {
            suspendCancellableCoroutine<Unit> { cont ->
                val initRequest: LevelPlayInitRequest = LevelPlayInitRequest.Builder(appKey)
                    .withUserId(AppServices.deviceId.value)
                    .build()

                LevelPlay.init(delegate.context, initRequest, InitResultListener(this@LevelPlayMediator, cont))
            }
        }
        statusFlow.emit(Unit)

        // Reads adSettings again after the init call returns, so this check uses the value current
        // at that point rather than the earlier one.
        val settingsAfterInit = adSettings
        if (settingsAfterInit.isTestSuite) {
            // Runs after the emit, so the wait on statusFlow inside showMediationDebugger already
            // has a value.
            showMediationDebugger()
        }
    }
}
