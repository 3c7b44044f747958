package pellevan.saykit.billing

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import pellevan.saykit.internal.startScreen

/**
 * Opens a link in the app that shows it (the browser), from the game's activity.
 */
class UrlOpener(private val services: AppContext) {
    suspend fun open(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            services.startScreen(intent)
        } catch (e: ActivityNotFoundException) {
            services.logger.logException("[UrlOpener][open] url=$url", e)
        }
    }
}
