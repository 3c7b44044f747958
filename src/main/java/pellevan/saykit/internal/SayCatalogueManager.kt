/*
 * Sets up and opens the catalogue screen from pellevan.shared. init builds the catalogue page
 * address, passes it through the backend redirect, and hands it with the logger's enabled flag to
 * CatalogueInitLambda. show checks the placement, then sets the shared CatalogueManager callbacks
 * and the CatalogueState cache flag before starting SayCatalogueActivity, so those globals always
 * hold the values of the latest show.
 */
package pellevan.saykit.internal

import android.content.Intent
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.billing.CatalogueHost
import pellevan.saykit.billing.CatalogueInitLambda
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.shared.catalogue.CatalogueState
import pellevan.shared.catalogue.SayCatalogueActivity
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.trimOrNullIfBlank

/**
 * SayCatalogue: the catalogue screen of pellevan.shared, with its page from the backend
 * (https://service.example/catalogue); its events go to analytics with the placement.
 */
class SayCatalogueManager(override val dependencies: CatalogueHost.Dependencies) : CatalogueHost {
    /**
     * Points the catalogue at its page, through the setting that points SayKit at its backend.
     */
    suspend fun init() {
        val url = HttpUrl.Builder().scheme("https").host("service.example").addPathSegment("catalogue").build()
        CatalogueInitLambda(this, AppServices.backendRedirect.redirect(url), AppServices.logger.enabled).run()
    }

    suspend fun trackOffer(source: String?) {
        // The source goes in as the first string parameter, passed as is even when it is null.
        AppServices.analytics.track(name = "catalogue_offer", strParam1 = source)
    }

    suspend fun show(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback?) {
        val shownPlacement = placement.trimOrNullIfBlank
        // When trimOrNullIfBlank yields null, nothing is shown and the callback is never called.
        if (shownPlacement == null) {
            AppServices.logger.log("SayCatalogue", "show", "no placement")
            return
        }
        // These callbacks are global, so each show replaces the previous call's. A null callback
        // still installs a lambda, and that lambda does nothing.
        CatalogueManager.shownCallback = { callback?.onSayCatalogueShown(it) }
        CatalogueManager.eventCallback = { name, eventPlacement -> AppServices.analytics.track(name = name, strParam1 = eventPlacement) }
        // The WebView is kept unless the remote flag that disables the catalogue cache is on, as
        // FlagHelper judges it.
        CatalogueState.keepWebView = !FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_say_catalogue_cache)
        val intent = Intent(AppServices.context, SayCatalogueActivity::class.java)
            .putExtra("key_placement", shownPlacement)
            .putExtra("key_params", params)
        // Only starting the screen is moved to the main context; the setup above runs on the
        // caller's context.
        withContext(AppServices.coroutineContexts.mainContext.value) {
            AppServices.startScreen(intent)
        }
    }
}
