package pellevan.saykit.internal

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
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
import pellevan.saykit.billing.AppContext
import pellevan.saykit.billing.AppState
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SdkHolder
import pellevan.saykit.billing.ThermalDependencies
import pellevan.saykit.billing.ThermalMonitor
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.shared.common.AppInfo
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
    AdvertisingClient.Dependencies,
    AdvertisingIdManager.Dependencies,
    AppInfo.Dependencies,
    BillingManagerImpl.Dependencies,
    MemoryInfoImpl.Dependencies,
    SystemInfo.Dependencies,
    ThermalDependencies {

    fun init(application: Application) {
        provider.context = application
    }

    val provider = ProviderImpl()

    override val context: Context
        get() = provider.context

    override val application: Application
        get() = provider.context as Application

    val statusHolder by lazy { StatusHolderImpl() }

    override val appState: AppState
        get() = statusHolder

    override val logger by lazy { LoggerImpl() }

    override val currentDuration by lazy { CurrentDuration() }

    val coroutineContexts by lazy { CoroutineContextsImpl() }

    /**
     * Work the game starts runs here; a failure is logged and does not reach the game.
     */
    val coroutineScopeLogic: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + coroutineContexts.logicContext.value + CoroutineExceptionHandler { _, throwable ->
            logger.logException("[AppServices][coroutineScopeLogic]", throwable)
        })
    }

    @JvmField
    val gsonLazy: Lazy<Gson> = lazy { Gson() }

    val backendRedirect = BackendRedirect()

    val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(backendRedirect).build() }

    /**
     * POSTs json to https://service.example/<path>: the body of a successful answer, or null when
     * the request fails (logged under tag).
     */
    suspend fun postToService(path: String, json: String, tag: String): String? = try {
        withContext(coroutineContexts.ioDispatcher.value) {
            val request = Request.Builder()
                .url(HttpUrl.Builder().scheme("https").host("service.example").addPathSegment(path).build())
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string().orEmpty() else null
            }
        }
    } catch (e: Throwable) {
        e.throwIfCancel()
        logger.logException(tag, e)
        null
    }

    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("saykit", Context.MODE_PRIVATE) }

    val appInfo by lazy { AppInfo(this) }
    override val systemInfo by lazy { SystemInfo(this) }
    override val advertisingClient by lazy { AdvertisingClient(this) }
    internal val advertisingId by lazy { AdvertisingIdImpl(this) }
    val deviceId by lazy { DeviceIdImpl(preferences) }
    val deviceInfo by lazy { DeviceInfoImpl() }
    val sdkInfo by lazy { SdkInfoImpl(SdkHolder()) }
    val appVersionWithSegment by lazy { AppVersionWithSegmentImpl(appInfo) }
    val sessionHolder by lazy { SessionHolderImpl() }
    val memoryInfo by lazy { MemoryInfoImpl(this) }
    override val analytics by lazy { EventsTracker() }
    val memoryTracker by lazy { MemoryTrackerImpl(memoryInfo, analytics) }
    val playingTimer by lazy { PlayingTimerImpl(this) }
    override val thermalSource by lazy { ThermalMonitor(context) }
    val powerTracker by lazy { PowerTrackerImpl(this) }
    val localConfig by lazy { LocalConfig(logger) }
    val storage by lazy { StorageImpl(preferences) }
    val initializer by lazy { InitializerImpl() }
    val remoteConfigManager: RemoteConfigManager
        get() = RemoteConfigManager
    override val remoteConfigService: RemoteConfigManager
        get() = RemoteConfigManager
    val firebaseAnalytics by lazy { FirebaseAnalyticsServiceImpl(context) }
    val crashlytics by lazy { CrashlyticsImpl() }

    val adManager by lazy { AdManagerImpl() }
    val billingManager by lazy { BillingManagerImpl(this) }
    val billingRequestHandler by lazy { BillingRequestHandlerImpl() }
    val billingTracker by lazy { BillingTracker() }
    val premiumManager by lazy { PremiumManagerImpl() }
    val googlePlaySubscriptions by lazy { GooglePlaySubscriptions() }
    val offerwallManager by lazy { OfferwallManagerImpl() }
    val consentManager by lazy { ConsentManagerImpl() }
    val localizationManager by lazy { LocalizationManagerImpl() }
    val languageManager by lazy { LanguageManagerImpl() }
    val privacyPolicy by lazy { PrivacyPolicyImpl() }
    val chunkTracker by lazy { ChunkTrackerImpl() }
    val economyTracker by lazy { EconomyTrackerImpl() }
    val gameContextProvider by lazy { GameContextProviderImpl() }
    val appLoaded by lazy { AppLoadedImpl() }
    val playerId by lazy { IdValue() }
    val firebaseUID by lazy { IdValue() }
    val experimentDeviceId by lazy { IdValue() }
    val userId by lazy { IdValue() }
    val facebook: Any
        get() = TODO("analytics")
    val notificationCenter by lazy { NotificationCenter() }
    @JvmField
    val workManager: Lazy<WorkManager> = lazy { WorkManager.getInstance(context) }
    val deepLinkHandler by lazy { DeepLinkHandlerImpl() }
    val supportPageOpener by lazy { SupportPageOpenerImpl() }
    val supportServices by lazy { SupportServicesImpl() }
    val rateAppHolder by lazy { RateAppHolderImpl() }
    val sayCatalogueManager by lazy { SayCatalogueManager() }
    val liveRequestsManager by lazy { LiveRequestsService() }
}
