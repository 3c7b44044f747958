package pellevan.shared.platform

import android.content.Context
import android.webkit.WebView
import androidx.core.content.ContextCompat
import pellevan.shared.catalogue.CatalogueState

/**
 * The catalogue as its host sets it up: where its page is, and who hears that it was shown and
 * what happened on it (event name, placement).
 */
object CatalogueManager {
    @Volatile
    var shownCallback: ((String) -> Unit)? = null

    @Volatile
    var eventCallback: ((String, String) -> Unit)? = null

    /**
     * The catalogue's page is at url from now on; debug lets its web page be inspected.
     */
    fun init(context: Context, url: String, debug: Boolean) {
        CatalogueState.url = url
        ContextCompat.getMainExecutor(context).execute { WebView.setWebContentsDebuggingEnabled(debug) }
    }
}
