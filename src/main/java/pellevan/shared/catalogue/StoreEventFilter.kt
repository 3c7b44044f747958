package pellevan.shared.catalogue

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the store links the catalogue's page follows (market: or the Play Store's web address).
 */
internal class StoreEventFilter(private val context: Context) {
    /**
     * True when link was a store link and the store opened it.
     */
    fun onEvent(link: String): Boolean {
        val uri = Uri.parse(link)
        if (uri.scheme != "market" && uri.host != "play.google.com") return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
