package pellevan.saykit.billing

import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayInitRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.platform.PlatformErrorReporter
import pellevan.shared.util.isTablet

/**
 * Mediation component backed by LevelPlay.
 */
internal class LevelPlayMediator(
    private val delegate: ActivityComponent
) : MediationLoader, LevelPlayDelegate {

    /**
     * Set before any suspension, so a repeat call returns at once, even while init is still
     * running.
     */
    private var initialized = false
    /**
     * Set to non-null after init finishes or is skipped for a missing key; gates the test suite.
     */
    private val statusFlow = MutableStateFlow<Unit?>(null)

    override val settingsProvider: LoggerProvider by delegate::settingsProvider
    override val analytics: ConfigProvider2 by delegate::analytics
    override val crashReporter: PlatformBridge by delegate::crashReporter
    /**
     * Tablets use leaderboard dimensions; other devices use the standard banner.
     */
    override val bannerHeight: Int
        get() = if (isTablet(delegate.context)) {
            LevelPlayAdSize.LEADERBOARD.height
        } else {
            LevelPlayAdSize.BANNER.height
        }
    override val bannerWidth: Int
        get() = if (isTablet(delegate.context)) {
            LevelPlayAdSize.LEADERBOARD.width
        } else {
            LevelPlayAdSize.BANNER.width
        }
    override val context: Context by delegate::context
    override val coroutineContexts: CoroutineContexts2 by delegate::coroutineContexts
    override val userInfo: EventMarker by delegate::userInfo
    override val remoteConfig: AdConfigSource by delegate::remoteConfig

    override fun release() {
        // noop
    }

    /**
     * Suspends until initializeLevelPlay has emitted into statusFlow.
     */
    override suspend fun launchTestSuiteWhenReady() {
        ActivityAwaiter.awaitNotNull(statusFlow)
        LevelPlay.launchTestSuite(delegate.context)
    }

    override suspend fun initializeLevelPlay(integrationInfo: ItemDto) {
        if (initialized) {
            return
        }
        initialized = true

        val crashlytics = (crashReporter as PlatformErrorReporter).crashlytics
        crashlytics.setCustomKey("level_play_mediation_version", LevelPlay.getSdkVersion())

        val settings = (remoteConfig as FlowOwner).getSettings()
        if (settings.isTestSuite) {
            LevelPlay.setMetaData("is_test_suite", "enable")
            LevelPlay.setAdaptersDebug(true)
        }

        val appKey = integrationInfo.key
        if (appKey == null) {
            (settingsProvider as DebugLogger).error("[LevelPlayMediation] AppKey is missing from settings")
        } else {
            // Suspends until InitResultListener resumes cont; cancelling abandons the wait.
            suspendCancellableCoroutine<Unit> { cont ->
                val initRequest: LevelPlayInitRequest = LevelPlayInitRequest.Builder(appKey)
                    .withUserId((userInfo as IdfvInfo).userId)
                    .build()

                LevelPlay.init(delegate.context, initRequest, InitResultListener(this@LevelPlayMediator, cont))
            }
        }
        // Emitted even without an app key, so test suite waiters are never left hanging.
        statusFlow.emit(Unit)

        // Settings are read again here instead of reusing the value read before init.
        val settingsAfterInit = (remoteConfig as FlowOwner).getSettings()
        if (settingsAfterInit.isTestSuite) {
            launchTestSuiteWhenReady()
        }
    }
}
