package pellevan.saykit.internal

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import okhttp3.HttpUrl
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.SupportDependencies
import pellevan.saykit.billing.SupportResultMapper
import pellevan.saykit.billing.SupportServices
import pellevan.saykit.billing.SupportViewModel

/**
 * What the support page runs with: its services (which keep the callback of the current open), its
 * view model, the shortcut's opener, and the address of its page on the backend
 * (https://service.example/support).
 */
class SupportServicesImpl : SupportDependencies {
    val services = SupportServices(this)

    val sessionLazy: Lazy<SupportServices> = lazy { services }

    val shortcutSupportOpener by lazy { ShortcutSupportOpenerImpl(AppServices) }

    override fun getLogger(): Logger = AppServices.logger

    override fun getScope() = AppServices.coroutineScopeLogic

    override fun getCoroutineContexts() = AppServices.coroutineContexts

    fun viewModelFor(activity: ComponentActivity): SupportViewModel {
        val factory = viewModelFactory {
            initializer {
                SupportViewModel(
                    this@SupportServicesImpl,
                    AppServices.logger,
                    SupportResultMapper(AppServices.backendRedirect),
                    AppServices.analytics,
                    AppServices.coroutineContexts,
                    services,
                    AppServices.crashlytics,
                    createSavedStateHandle(),
                )
            }
        }
        return ViewModelProvider(activity, factory)[SupportViewModel::class.java]
    }

    /**
     * The support page of a request: it names the app, the device and the version, and carries the
     * extra the game gave.
     */
    fun pageUrl(requestId: String, extra: String?): HttpUrl = HttpUrl.Builder()
        .scheme("https")
        .host("service.example")
        .addPathSegment("support")
        .addQueryParameter("request_id", requestId)
        .addQueryParameter("app_key", AppServices.initializer.config?.appKey)
        .addQueryParameter("device_id", AppServices.deviceId.value)
        .addQueryParameter("version", AppServices.appInfo.version.name)
        .apply { if (extra != null) addQueryParameter("extra", extra) }
        .build()
}
