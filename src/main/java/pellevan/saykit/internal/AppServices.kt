/*
 * Holds the SDK's shared services in one object. Each service is created by a lazy property on
 * first access and then reused, and AppServices itself is passed as the dependencies of many of
 * the services it builds, so they reach one another through it. init stores the Application in the
 * provider. Anything that reads context, such as the preferences, WorkManager or the thermal
 * monitor, must not be touched before init runs. Two supervised scopes, one for game logic and one
 * for ads, log what fails. postToService is the shared JSON POST path through the redirecting HTTP
 * client.
 */
package pellevan.saykit.internal

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import androidx.work.WorkManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import pellevan.saykit.billing.AdSettingsStore
import pellevan.saykit.billing.AdjustGatewayDependencies
import pellevan.saykit.billing.AdjustGatewayImpl
import pellevan.saykit.billing.AdsHistory
import pellevan.saykit.billing.AppContext
import pellevan.saykit.billing.AppState
import pellevan.saykit.billing.CatalogueHost
import pellevan.saykit.billing.CatalogueInitializerImpl
import pellevan.saykit.billing.EventFilterServices
import pellevan.saykit.billing.EventTrackerProvider
import pellevan.saykit.billing.FirebaseUidLogger
import pellevan.saykit.billing.GoogleConsentHost
import pellevan.saykit.billing.LiveRequestsApi
import pellevan.saykit.billing.LiveRequestsDependencies
import pellevan.saykit.billing.LiveRequestsManager
import pellevan.saykit.billing.MediationAdapterProvider
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SdkHolder
import pellevan.saykit.billing.ThermalDependencies
import pellevan.saykit.billing.ThermalMonitor
import pellevan.saykit.billing.ThrottledEventLogger
import pellevan.saykit.billing.UserIdentityProvider
import pellevan.saykit.billing.UserIdentityUpdater
import pellevan.saykit.billing.UrlOpener
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.throwIfCancel

/**
 * The service locator. Each service is built on first use; the ones that need the app's context
 * need init first, which the game's activity does when it is created. The locator serves as the
 * dependencies of the services it builds.
 */
object AppServices :
    AppContext,
    AdManagerImpl.Dependencies,
    BannerManagerImpl.Dependencies,
    InPlayAdManagerImpl.Dependencies,
    AdvertisingClient.Dependencies,
    AdvertisingIdManager.Dependencies,
    AppInfo.Dependencies,
    BillingManagerImpl.Dependencies,
    CatalogueHost.Dependencies,
    CatalogueInitializerImpl.Dependencies,
    LiveRequestsDependencies,
    FullscreenAdManagerImpl.Dependencies,
    MemoryInfoImpl.Dependencies,
    RateAppHolderImpl.Dependencies,
    ShortcutSupportOpenerImpl.Dependencies,
    SupportPageOpenerImpl.Dependencies,
    ConsentManagerImpl.Dependencies,
    LanguageManagerImpl.Dependencies,
    LocalizationDependencies,
    PrivacyPolicyImpl.Dependencies,
    SystemInfo.Dependencies,
    ThermalDependencies,
    AdjustGatewayDependencies,
    AppLoadedImpl.TimeSource,
    ChunkTrackerImpl.Dependencies,
    EventFilterServices,
    EventTrackerProvider,
    JsonSerializerImpl.Dependencies,
    LevelTimerImpl.Dependencies,
    TimeDiffer.Dependencies,
    UserIdentityProvider {

    /**
     * Services already created keep whatever they took from context earlier; the preferences file,
     * for example, is opened only once.
     */
    fun init(application: Application) {
        provider.context = application
    }

    val provider = ProviderImpl()

    override val context: Context
        get() = provider.context

    /**
     * A cast of the stored context; it holds because init stores the Application itself.
     */
    override val application: Application
        get() = provider.context as Application

    val statusHolder by lazy { StatusHolderImpl() }

    /**
     * The same StatusHolderImpl instance as statusHolder.
     */
    override val appState: AppState
        get() = statusHolder

    override val logger by lazy { LoggerImpl() }

    override val currentDuration by lazy { CurrentDuration() }

    override val coroutineContexts by lazy { CoroutineContextsImpl() }

    /**
     * Work the game starts runs here; a failure is logged and does not reach the game.
     */
    override val coroutineScopeLogic: CoroutineScope by lazy {
        // The SupervisorJob keeps one failed child from cancelling the scope or its siblings. The
        // handler receives uncaught exceptions from launched coroutines and logs them.
        CoroutineScope(SupervisorJob() + coroutineContexts.logicContext.value + CoroutineExceptionHandler { _, throwable ->
            logger.logException("[AppServices][coroutineScopeLogic]", throwable)
        })
    }

    @JvmField
    val gsonLazy: Lazy<Gson> = lazy { Gson() }

    override val gson: Gson
        get() = gsonLazy.value

    /**
     * Created together with the object, and installed as an interceptor on httpClient, so every
     * request through that client passes through it.
     */
    val backendRedirect = BackendRedirect()

    /**
     * One client for the whole SDK, built on first use.
     */
    override val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(backendRedirect).build() }

    /**
     * POSTs json to https://service.example/<path>: the body of a successful answer, or null when
     * the request fails (logged under tag).
     */
    suspend fun postToService(path: String, json: String, tag: String): String? = try {
        // The blocking execute runs on the IO dispatcher, not on the caller's thread.
        withContext(coroutineContexts.ioDispatcher.value) {
            val request = Request.Builder()
                .url(HttpUrl.Builder().scheme("https").host("service.example").addPathSegment(path).build())
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // use closes the response. A status outside 2xx yields null, while a successful
            // response with no body yields an empty string, so callers can tell a failure from an
            // empty answer.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string().orEmpty() else null
            }
        }
    } catch (e: Throwable) {
        e.throwIfCancel()
        // Any Throwable that throwIfCancel lets through is logged under the caller's tag, and the
        // call yields null, as an unsuccessful status does.
        logger.logException(tag, e)
        null
    }

    /**
     * One private preferences file, shared by deviceId, storage, premiumManager and the IdValue
     * entries below. Opening it needs init.
     */
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("saykit", Context.MODE_PRIVATE) }

    override val appInfo by lazy { AppInfo(this) }
    override val systemInfo by lazy { SystemInfo(this) }
    override val advertisingClient by lazy { AdvertisingClient(this) }
    internal val advertisingId by lazy { AdvertisingIdImpl(this) }
    override val deviceId by lazy { DeviceIdImpl(preferences) }
    val deviceInfo by lazy { DeviceInfoImpl() }
    val sdkInfo by lazy { SdkInfoImpl(SdkHolder()) }
    val appVersionWithSegment by lazy { AppVersionWithSegmentImpl(appInfo) }
    val sessionHolder by lazy { SessionHolderImpl() }
    val memoryInfo by lazy { MemoryInfoImpl(this) }
    override val analytics by lazy { EventsTracker() }
    val memoryTracker by lazy { MemoryTrackerImpl(memoryInfo, analytics) }
    override val playingTimer by lazy { PlayingTimerImpl(this) }
    override val thermalSource by lazy { ThermalMonitor(context) }
    val powerTracker by lazy { PowerTrackerImpl(this) }
    val localConfig by lazy { LocalConfig(logger) }
    override val storage by lazy { StorageImpl(preferences) }
    override val initializer by lazy { InitializerImpl() }
    /**
     * Both names return the same RemoteConfigManager object; it is a singleton of its own, not a
     * lazy service held here.
     */
    val remoteConfigManager: RemoteConfigManager
        get() = RemoteConfigManager
    override val remoteConfigService: RemoteConfigManager
        get() = RemoteConfigManager
    override val firebaseAnalytics by lazy { FirebaseAnalyticsServiceImpl(context) }
    override val crashlytics by lazy { CrashlyticsImpl() }
    override val currentDateTime by lazy { CurrentDateTime() }

    override val adManager by lazy { AdManagerImpl(this) }
    val billingManager by lazy { BillingManagerImpl(this) }
    /**
     * Wraps the single billingManager, so creating the handler also creates the manager.
     */
    val billingRequestHandler by lazy { BillingRequestHandlerImpl(billingManager) }
    override val billingTracker by lazy { BillingTracker(analytics, firebaseAnalytics) }
    override val premiumManager by lazy { PremiumManagerImpl(preferences) }
    val googlePlaySubscriptions by lazy { GooglePlaySubscriptions(context) }
    val offerwallManager by lazy { OfferwallManagerImpl() }
    val consentManager by lazy { ConsentManagerImpl(this) }
    override val consentState by lazy { ConsentStateImpl(this) }
    /**
     * Context is passed as a lambda, so it is read each time the host calls it, not when the host
     * is built.
     */
    override val googleConsentHost by lazy { GoogleConsentHost({ context }, statusHolder) }
    override val urlOpener by lazy { UrlOpener(this) }
    override val localizationManager by lazy { LocalizationManagerImpl(this) }
    override val languageManager by lazy { LanguageManagerImpl(this) }
    override val systemLanguage by lazy { SystemLanguageImpl { context } }
    val privacyPolicy by lazy { PrivacyPolicyImpl(this) }
    val chunkTracker by lazy { ChunkTrackerImpl(this) }
    override val levelTimer by lazy { LevelTimerImpl(this) }
    override val interstitialLostTracker by lazy { InterstitialLostTrackerImpl(this) }
    /**
     * The TutorialState object itself, not a new instance.
     */
    override val tutorialTracker: TutorialState
        get() = TutorialState
    override val json by lazy { JsonSerializerImpl(this) }
    override val timeDiffer by lazy { TimeDiffer(this) }
    override val throttledEventLogger by lazy { ThrottledEventLogger(this) }
    val economyTracker by lazy { EconomyTrackerImpl(analytics) }
    val gameContextProvider by lazy { GameContextProviderImpl() }
    val appLoaded by lazy { AppLoadedImpl(this) }
    /**
     * Each IdValue uses its own preference key. player_id's callback goes to userId,
     * firebase_uid's callback goes to firebaseUidLogger, and experiment_device_id has no callback.
     */
    override val playerId by lazy { IdValue(preferences, "player_id") { userId.applyUserId() } }
    val firebaseUID by lazy { IdValue(preferences, "firebase_uid") { firebaseUidLogger.logFirebaseUid("set", it) } }
    val experimentDeviceId by lazy { IdValue(preferences, "experiment_device_id") }
    val userId by lazy { UserIdentityUpdater(this) }
    val firebaseUidLogger by lazy { FirebaseUidLogger(this) }
    override val facebook by lazy { FacebookImpl() }
    internal val adjustGateway by lazy { AdjustGatewayImpl(this) }
    val notificationCenter by lazy { NotificationCenter() }
    /**
     * Exposed as a static Lazy for Java callers. getInstance reads context, so the first access
     * must come after init.
     */
    @JvmField
    val workManager: Lazy<WorkManager> = lazy { WorkManager.getInstance(context) }
    val deepLinkHandler by lazy { DeepLinkHandlerImpl() }
    override val supportPageOpener by lazy { SupportPageOpenerImpl(this) }
    override val supportServices by lazy { SupportServicesImpl() }
    /**
     * A function reference, not a cached value: each call returns a new random UUID.
     */
    override val idGenerator: () -> UUID = UUID::randomUUID
    /**
     * The same scope as coroutineScopeLogic.
     */
    override val scope: CoroutineScope
        get() = coroutineScopeLogic
    val rateAppHolder by lazy { RateAppHolderImpl(this) }
    val sayCatalogueManager by lazy { SayCatalogueManager(this) }
    override val catalogueInitializer by lazy { CatalogueInitializerImpl(this) }
    val liveRequestsManager: LiveRequestsApi by lazy { LiveRequestsManager(this) }

    // ads
    override val adScope: CoroutineScope by lazy {
        // Ad work runs on the main context in its own supervised scope, separate from
        // coroutineScopeLogic. A failing ad job is logged under the adScope tag and does not stop
        // game-logic work.
        CoroutineScope(SupervisorJob() + coroutineContexts.mainContext.value + CoroutineExceptionHandler { _, throwable ->
            logger.logException("[AppServices][adScope]", throwable)
        })
    }
    override val mediationAdapterProvider by lazy { MediationAdapterProvider(this) }
    override val adSettings by lazy { AdSettingsStore(context) }
    override val adsHistory by lazy { AdsHistory(this) }
    /**
     * AdManagerImpl reaches this manager, bannerManager and inPlayAdManager through these same
     * properties, so one instance of each serves both it and any direct caller.
     */
    override val fullscreenAdManager by lazy { FullscreenAdManagerImpl(this) }
    override val bannerManager by lazy { BannerManagerImpl(this) }
    override val bannerLayout by lazy { BannerLayoutImpl(this) }
    override val inPlayAdManager by lazy { InPlayAdManagerImpl(this) }
    override val inPlayAd by lazy { InPlayAdState(this) }
}
