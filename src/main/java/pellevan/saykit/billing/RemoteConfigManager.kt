package pellevan.saykit.billing

import android.content.Context
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.InitializerImpl
import pellevan.saykit.internal.ProviderImpl
import pellevan.shared.util.trimOrNullIfBlank

/**
 * The remote config: the raw config the game passes to init is the default, the backend's answer
 * replaces it, and each answer is stored in one file per app version, so a new app version starts
 * from its own raw config.
 */
object RemoteConfigManager {
    /**
     * Whole seconds of AppServices.currentDuration at the last update the game requested.
     */
    var lastRequestTime: Int = 0

    @JvmField
    @Volatile
    var config: RemoteConfig = RemoteConfig()

    /**
     * True once a config from the backend is in place, fetched now or stored earlier.
     */
    @Volatile
    var configLoaded: Boolean = false
        private set

    /**
     * True once loadConfig has put a config in place.
     */
    @Volatile
    var isInitialized: Boolean = false
        private set

    @Volatile
    var updatedCallback: SayKitRemoteConfigUpdatedCallback? = null

    /**
     * The config JSON the game passed to initIfNeeded.
     */
    @Volatile
    var rawConfigJson: String? = null

    private val mutex = Mutex()

    private val context: Context
        get() = (AppServices.provider as ProviderImpl).context

    private val appVersion: String
        get() = AppServices.appInfo.version.name

    fun configFile(context: Context, appVersion: String): File =
        File(File(context.filesDir, "SayKit"), "remote_config_$appVersion.json")

    /**
     * Puts the config stored for this app version in place, or else the raw config.
     */
    suspend fun loadConfig() = mutex.withLock {
        val stored = read(configFile(context, appVersion))
        if (stored != null) {
            config = merged(stored)
            configLoaded = true
        } else {
            rawConfigJson.trimOrNullIfBlank?.let { config = merged(it) }
        }
        isInitialized = true
    }

    /**
     * Asks the backend for the config in the background and waits for the answer at most
     * request_config_timeout seconds of the config in place.
     */
    suspend fun initOnBackground() {
        val request = AppServices.coroutineScopeLogic.launch { requestUpdate() }
        withTimeoutOrNull(config.runtime.request_config_timeout.seconds) { request.join() }
    }

    /**
     * Fetches the config from the backend, puts it in place, stores it and tells the game.
     * Returns false when the backend gave no config.
     */
    suspend fun requestUpdate(): Boolean {
        val json = fetch() ?: return false
        mutex.withLock { apply(json) }
        return true
    }

    /**
     * Takes over the config stored by an earlier app version, when this version has none from the
     * backend yet.
     */
    suspend fun requestConfigMigration(sourceVersion: String?) = mutex.withLock {
        val source = sourceVersion.trimOrNullIfBlank ?: return@withLock
        if (source == appVersion || configLoaded) return@withLock
        val json = read(configFile(context, source)) ?: return@withLock
        apply(json)
    }

    private fun apply(json: String) {
        config = merged(json)
        configLoaded = true
        val file = configFile(context, appVersion)
        file.parentFile?.mkdirs()
        file.writeText(SettingsJson.toSettingsJson(config))
        updatedCallback?.onRemoteConfigUpdated(file.absolutePath)
    }

    /**
     * The config in place with the sections that json holds replaced.
     */
    private fun merged(json: String): RemoteConfig {
        val result = RemoteConfig()
        SettingsJson.applySettingsJson(result, SettingsJson.toSettingsJson(config))
        SettingsJson.applySettingsJson(result, json)
        return result
    }

    private fun read(file: File): String? = if (file.exists()) file.readText().trimOrNullIfBlank else null

    private suspend fun fetch(): String? {
        val body = SettingsJson.toNonNullJson(
            "app_key" to (AppServices.initializer as InitializerImpl).config?.appKey,
            "version" to appVersion,
            "device_id" to AppServices.deviceId.value,
            "saykit" to AppServices.sdkInfo.sdkVersionCode,
            "hash" to config.runtime.hash,
        ).orEmpty()
        return AppServices.postToService("config", body, "[RemoteConfigManager][fetch]").trimOrNullIfBlank
    }
}
