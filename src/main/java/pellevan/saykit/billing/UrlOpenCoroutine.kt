package pellevan.saykit.billing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.internal.AppServices

/**
 * Opens a link of the support page that leaves it in the app that handles it (a browser).
 */
class UrlOpenCoroutine(
    private val activity: Activity,
    private val request: WebResourceRequest,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        } catch (e: ActivityNotFoundException) {
            AppServices.logger.logException("[SupportPage][openUrl] ${request.url}", e)
        }
    }
}
