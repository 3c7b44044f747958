/*
 * Builds one process-wide object that exposes the components SayPromo's screen and views need, and
 * also serves as the Dependencies for every component it creates, which each receive it as `this`.
 * Components built here are lazy, so each is created on first read and then reused. Values
 * supplied from outside are forwarded from the given SayPromo.Dependencies on every read. The
 * first call to either getSayPromoServiceLocator overload creates and stores the locator, and
 * later calls return that same one. All HTTP goes through a single OkHttpClient, which uses a
 * Cronet interceptor when a Cronet engine can be built.
 */
package pellevan.saypromo

import android.content.Context
import com.google.net.cronet.okhttptransport.CronetInterceptor
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.chromium.net.CronetEngine
import org.chromium.net.CronetProvider
import pellevan.saypromo.ad.AdController
import pellevan.saypromo.common.AdLoader
import pellevan.saypromo.common.AdResponseMapper
import pellevan.saypromo.common.ApiVersion
import pellevan.saypromo.common.CacheDirectories
import pellevan.saypromo.common.CoroutineContexts
import pellevan.saypromo.common.DebugFlag
import pellevan.saypromo.common.DeviceAudioInfo
import pellevan.saypromo.common.DeviceInfo
import pellevan.saypromo.common.EventsEngine
import pellevan.saypromo.common.FreeSpaceChecker
import pellevan.saypromo.common.GzipDecompressor
import pellevan.saypromo.common.JsParamsParser
import pellevan.saypromo.common.LinkMapper
import pellevan.saypromo.common.SdkVersion
import pellevan.saypromo.common.TemplateCacheLoader
import pellevan.saypromo.common.TokenLoader
import pellevan.saypromo.common.ZipExtractor
import pellevan.saypromo.manager.AdScreenDataManager
import pellevan.saypromo.manager.CreativePackageManager
import pellevan.saypromo.manager.DownloadManager
import pellevan.saypromo.manager.EventsManager
import pellevan.saypromo.manager.FilesManager
import pellevan.saypromo.manager.JsonManager
import pellevan.saypromo.manager.UrlManager
import pellevan.saypromo.platform.AvailableStorageMemory
import pellevan.saypromo.platform.NetworkClient
import pellevan.saykit.internal.AppServices
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.Base64Manager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.ok_http.CronetProviders
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.timeouts

/**
 * The components of SayPromo that its screen and views look up.
 */
internal interface SayPromoServiceLocator {
    val sayPromo: SayPromo
    val adScreenDataManager: AdScreenDataManager
    val deviceInfo: DeviceInfo
    val deviceAudioInfo: DeviceAudioInfo
    val filesManager: FilesManager
    val jsParamsParser: JsParamsParser
    val linkMapper: LinkMapper
}

private var sayPromoServiceLocator: SayPromoServiceLocator? = null

/**
 * Returns the stored locator if there is one; otherwise builds default dependencies from the
 * context. Once a locator exists, the context passed to later calls is not used.
 */
@Synchronized
internal fun getSayPromoServiceLocator(context: Context) =
    sayPromoServiceLocator ?: initSayPromoServiceLocator(context)

/**
 * If a locator already exists, the given dependencies are ignored. Whichever overload runs first
 * decides the dependencies for the rest of the process.
 */
@Synchronized
internal fun getSayPromoServiceLocator(dependencies: SayPromo.Dependencies) =
    sayPromoServiceLocator ?: initSayPromoServiceLocator(dependencies)

private fun initSayPromoServiceLocator(context: Context) =
    initSayPromoServiceLocator(SayPromo.Dependencies.create(context))

/**
 * Not synchronized itself, but only reached through the synchronized getters, so two threads
 * cannot each create and store a locator.
 */
private fun initSayPromoServiceLocator(dependencies: SayPromo.Dependencies): SayPromoServiceLocator {
    val locator = SayPromoServiceLocator(dependencies)

    // Stored before returning so every later getter call reuses this instance instead of building
    // a new graph.
    sayPromoServiceLocator = locator

    return locator
}

/**
 * Each call returns a new, independent object with its own lazy components; only the getters above
 * cache one. Implementing every Dependencies interface on one object lets each component reach any
 * other through `this`.
 */
internal fun SayPromoServiceLocator(
    dependencies: SayPromo.Dependencies,
): SayPromoServiceLocator = object: SayPromoServiceLocator,
    AdController.Dependencies,
    AdLoader.Dependencies,
    AdResponseMapper.Dependencies,
    AdScreenDataManager.Dependencies,
    AdvertisingClient.Dependencies,
    AdvertisingIdManager.Dependencies,
    AppInfo.Dependencies,
    CacheDirectories.Dependencies,
    CreativePackageManager.Dependencies,
    CurrentDateTime.Dependencies,
    DeviceIdManager.Dependencies,
    DeviceInfo.Dependencies,
    DeviceAudioInfo.Dependencies,
    DownloadManager.Dependencies,
    EventsEngine.Dependencies,
    EventsManager.Dependencies,
    FilesManager.Dependencies,
    FreeSpaceChecker.Dependencies,
    JsonManager.Dependencies,
    NetworkClient.Dependencies,
    SayPromo.Dependencies,
    SayPromoDependencies,
    SettingsProperty.Dependencies,
    pellevan.shared.manager.JsonManager.Dependencies,
    SystemInfo.Dependencies,
    TemplateCacheLoader.Dependencies,
    TimeDiffer.Dependencies,
    TokenLoader.Dependencies,
    UrlManager.Dependencies {

    // AdController gets this same object, so it shares every lazy component with the rest of the
    // graph.
    override fun createAdControllerDependencies() = this

    // Kotlin's default lazy is synchronized, so concurrent first reads still create only one
    // instance.
    override val adLoader by lazy {
        AdLoader(this)
    }

    override val adResponseMapper by lazy {
        AdResponseMapper(this)
    }

    override val adScreenDataManager by lazy {
        AdScreenDataManager(this)
    }

    override val apiVersion by lazy {
        ApiVersion()
    }

    override val availableStorageMemory by lazy {
        AvailableStorageMemory()
    }

    override val base64Manager by lazy {
        Base64Manager()
    }

    override val cacheDirectories by lazy {
        CacheDirectories(this)
    }

    // The ui context runs on the main thread and the io context on the IO pool.
    override val coroutineContexts by lazy {
        CoroutineContexts(
            ui = Dispatchers.Main,
            io = Dispatchers.IO,
        )
    }

    override val coroutineScope by lazy {
        DefaultCoroutineScope()
    }

    override val creativePackageManager by lazy {
        CreativePackageManager(this)
    }

    override val debugFlag by lazy {
        DebugFlag()
    }

    override val deviceInfo by lazy {
        DeviceInfo(this)
    }

    override val deviceAudioInfo by lazy {
        DeviceAudioInfo(this)
    }

    override val downloadManager by lazy {
        DownloadManager(this)
    }

    override val eventsEngine by lazy {
        EventsEngine(this)
    }

    override val eventsManager by lazy {
        EventsManager(this)
    }

    override val filesManager by lazy {
        FilesManager(this)
    }

    override val freeSpaceChecker by lazy {
        FreeSpaceChecker(this)
    }

    override val gzipDecompressor by lazy {
        GzipDecompressor()
    }

    override val linkMapper by lazy {
        LinkMapper()
    }

    override val jsonManager by lazy {
        JsonManager(this)
    }

    override val jsParamsParser by lazy {
        JsParamsParser()
    }

    override val networkClient by lazy {
        NetworkClient(this)
    }

    // The first read builds the whole Cronet chain: providers, then provider, then engine, then
    // interceptor.
    override val okHttpClient by lazy {
        createOkHttpClient()
    }

    override val sayPromo by lazy {
        SayPromo(this)
    }

    override val sdkVersion by lazy {
        SdkVersion()
    }

    override val templateCacheLoader by lazy {
        TemplateCacheLoader(this)
    }

    override val tokenLoader by lazy {
        TokenLoader(this)
    }

    override val urlManager by lazy {
        UrlManager(this)
    }

    override val zipExtractor by lazy {
        ZipExtractor()
    }

    // Forwarded values are read from dependencies on every access, and nothing is cached here.
    override val context
        get() = dependencies.context

    override val advertisingClient
        get() = dependencies.advertisingClient

    override val advertisingIdManager
        get() = dependencies.advertisingIdManager

    override val appInfo
        get() = dependencies.appInfo

    override val currentDateTime
        get() = dependencies.currentDateTime

    override val currentDuration
        get() = dependencies.currentDuration

    override val dateTimeFormatter
        get() = dependencies.dateTimeFormatter

    override val deviceIdManager
        get() = dependencies.deviceIdManager

    override val idGenerator
        get() = dependencies.idGenerator

    override val md5Generator
        get() = dependencies.md5Generator

    override val settingsProperty
        get() = dependencies.settingsProperty

    override val sharedJsonManager
        get() = dependencies.sharedJsonManager

    override val systemInfo
        get() = dependencies.systemInfo

    override val timeDiffer
        get() = dependencies.timeDiffer

    // Null when there is no provider or when the engine build throws.
    private val cronetEngine: CronetEngine? by lazy {
        createCronetEngine(cronetProvider)
    }

    private val cronetInterceptor: Interceptor? by lazy {
        createCronetInterceptor(cronetEngine)
    }

    // Null means no Cronet provider is available; the engine and interceptor then stay null too.
    private val cronetProvider: CronetProvider? by lazy {
        cronetProviders.get()
    }

    private val cronetProviders by lazy {
        CronetProviders(context)
    }

    // Hints that the three hosts speak QUIC on port 443, so Cronet can try QUIC from the first
    // request. The Cronet HTTP cache is off, with size 0.
    private fun createCronetEngine(provider: CronetProvider?) =
        provider?.let {
            it.createBuilder()
                .addQuicHint("api.ads-backend.example", 443, 443)
                .addQuicHint("cdn.ads-backend.example", 443, 443)
                .addQuicHint("edge.ads-backend.example", 443, 443)
                .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0)
                .enableQuic(true)
                .safetyBuild()
        }

    // Wraps the engine so that OkHttp calls are carried out by Cronet; with no engine, the result
    // is null.
    private fun createCronetInterceptor(engine: CronetEngine?) =
        engine?.let {
            CronetInterceptor.newBuilder(it).build()
        }

    // A failed build yields null, so the client runs without the Cronet interceptor
    private fun CronetEngine.Builder.safetyBuild(): CronetEngine? = runCatching {
        build()
    }.getOrElse {
        null
    }

    // The 40-second value goes to the shared timeouts helper.
    private fun createOkHttpClient() = OkHttpClient.Builder().apply {
        timeouts(40.toDuration(DurationUnit.SECONDS))
        // With retries off, OkHttp does not silently retry a failed connection, so the failure
        // reaches the caller.
        retryOnConnectionFailure(false)
        // Application interceptors run in the order added: the Cronet one, when present, comes
        // before the redirect.
        cronetInterceptor?.let { addInterceptor(it) }
        // The setting that points the backend hosts (*.example) at the server the game names.
        addInterceptor(AppServices.backendRedirect)
    }.build()
}
