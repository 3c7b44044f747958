package pellevan.saykit.billing

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.internal.AdManagerImpl
import pellevan.saykit.internal.InterstitialLostTrackerImpl
import pellevan.saykit.internal.PremiumManagerImpl
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/**
 * What the loaders of the mediation SDKs need.
 */
interface AdLoaderHost {
    val logger: Logger
    val analytics: Analytics
    val currentDuration: CurrentDuration
    val appState: AppState

    /**
     * The scope the ads run in, on the main thread as the SDKs want.
     */
    val adScope: CoroutineScope
}

/**
 * The services of the ad module (the service locator serves them).
 */
interface ActivityComponent : AdLoaderHost {
    val context: Context
    val timeDiffer: TimeDiffer
    val crashlytics: CrashlyticsImpl
    val premiumManager: PremiumManagerImpl
    val adManager: AdManagerImpl
    val mediationAdapterProvider: MediationAdapterProvider
    val adSettings: AdSettingsStore
    val adsHistory: AdsHistory
    val throttledEventLogger: ThrottledEventLogger
    val interstitialLostTracker: InterstitialLostTrackerImpl

    /**
     * The scope of the SDK's own work, off the main thread.
     */
    val scope: CoroutineScope
    val remoteConfig: RemoteConfigManager get() = RemoteConfigManager
}
