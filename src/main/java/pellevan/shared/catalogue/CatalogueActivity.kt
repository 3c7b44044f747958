/*
 * Shows a catalogue web view held in the shared CatalogueState inside this screen, with a close
 * button, logo, progress view and error panel around it. onCreate reads the placement and params
 * from the intent. If CatalogueState holds no view and has a url, onCreate creates one and starts
 * loading it, then moves the view into this screen's container. It registers close, event and
 * state callbacks on CatalogueState, so state changes arriving later drive applyState, which sets
 * which surrounding views are visible. Closing or destroying the screen clears those callbacks and
 * detaches the view, and destroys it only when keepWebView is false.
 */
package pellevan.shared.catalogue

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.BackPressedCallback
import pellevan.shared.util.applyWindowInsets

internal abstract class CatalogueActivity : Activity() {
    private var params: String? = null
    private lateinit var placement: String
    private lateinit var backPressedCallback: BackPressedCallback

    // Views
    private lateinit var closeButton: View
    private lateinit var errorContainer: View
    private lateinit var logoImage: View
    private lateinit var progressView: View
    private lateinit var webViewContainer: ViewGroup

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        params = intent.getStringExtra("key_params")
        // placement is required: if the extra is missing, the !! throws before any layout is set.
        placement = intent.getStringExtra("key_placement")!!

        setContentView(R.layout.sg_catalogue)
        applyInsets()

        closeButton = findViewById(R.id.sg_close_button)
        errorContainer = findViewById(R.id.sg_error_container)
        logoImage = findViewById(R.id.sg_logo_image)
        progressView = findViewById(R.id.sg_progress)
        webViewContainer = findViewById(R.id.sg_web_view_container)
        val reloadButton = findViewById<View>(R.id.sg_reload_button)

        backPressedCallback = BackPressedCallback(this) {
            // NOP
        }

        closeButton.setOnClickListener { onCloseClicked() }
        reloadButton.setOnClickListener { CatalogueState.view?.webView()?.reload() }

        sendEvent("catalogue_open", placement)

        val urlString = CatalogueState.url
        // A new web view is made only when none was kept from an earlier opening and a url exists;
        // a kept view is reused with whatever page it already holds.
        if (CatalogueState.view == null && urlString != null) {
            CatalogueState.createWebView(this).let { webView ->
                CatalogueState.setView(LoadingState(webView))
                webView.loadUrl(urlString)
            }
        }

        val catalogueView = CatalogueState.view
        // With no view there is nothing to show, so the screen reports an exception event and
        // shows only the close button and logo.
        if (catalogueView == null) {
            sendEvent("sk_exception", "Url is null")
            closeButton.isVisible = true
            errorContainer.isVisible = false
            logoImage.isVisible = true
            progressView.isVisible = false
        } else {
            catalogueView.webView().let { webView ->
                (webView.parent as? ViewGroup)?.removeAllViews()
                webViewContainer.addView(webView)
            }
            CatalogueState.onCloseAction = { sendCloseEvent() }
            // The filter is created once per opening; only events it accepts are reported as
            // catalogue_store.
            val filter = StoreEventFilter(context = this)
            CatalogueState.onEventCallback = {
                if (filter.onEvent(it)) {
                    sendEvent("catalogue_store", placement)
                }
            }
            // The current state is applied at once because a kept view may already be in
            // ContentState; later changes arrive through onStateCallback.
            applyState(catalogueView)
            CatalogueState.onStateCallback = { applyState(it) }
        }
    }

    final override fun onDestroy() {
        releaseWebView()
        super.onDestroy()
    }

    final override fun onBackPressed() {
        backPressedCallback.onBackPressed()
    }

    private fun sendCloseEvent() {
        sendEvent("catalogue_close", placement)
        // closeActivity changes views and finishes the activity, so it is posted to the UI thread.
        runOnUiThread { closeActivity() }
    }

    /**
     * The close button finishes the screen without sending catalogue_close; only the close action
     * from CatalogueState sends it.
     */
    private fun onCloseClicked() {
        closeActivity()
    }

    private fun closeActivity() {
        releaseWebView()
        finish()
    }

    private fun releaseWebView() {
        // The callbacks are cleared first so CatalogueState no longer calls into this activity.
        // This method can run twice (closeActivity, then onDestroy); the second pass finds an
        // empty container and a null or kept view.
        CatalogueState.onCloseAction = {}
        CatalogueState.onEventCallback = {}
        CatalogueState.onStateCallback = {}

        webViewContainer.removeAllViews()
        // The shared view is destroyed and dropped only when keepWebView is not set; otherwise it
        // is kept for the next opening.
        if (!CatalogueState.keepWebView) {
            CatalogueState.view?.destroy()
            CatalogueState.view = null
        }
    }

    private fun applyInsets() {
        val contentView = findViewById<View>(android.R.id.content)
        contentView.applyWindowInsets { inset, _ ->
            findViewById<View>(R.id.sg_inset_spacer_view).let {
                // The layout params are reassigned only when the height changes, which avoids a
                // new layout pass on every inset dispatch.
                if (it.layoutParams.height != inset) {
                    val layoutParams = it.layoutParams
                    layoutParams.height = inset
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    private fun applyState(catalogueView: CatalogueView) {
        when (catalogueView) {
            is LoadingState -> {
                closeButton.isVisible = true
                logoImage.isVisible = true
                errorContainer.isVisible = false
                progressView.isVisible = true // показывает лоадер в центре
                catalogueView.view.isVisible = false // убирает вебвью целиком
            }
            is ErrorState -> {
                closeButton.isVisible = true
                logoImage.isVisible = true
                errorContainer.isVisible = true
                progressView.isVisible = false
                catalogueView.view.isVisible = false
            }
            is ContentState -> {
                closeButton.isVisible = false
                logoImage.isVisible = false
                errorContainer.isVisible = false
                progressView.isVisible = false
                catalogueView.webView.let { webView ->
                    webView.isVisible = true
                    webView.evaluateJavascript(
                        "window.trackShow('${placement.escapeJs()}','${params.toString().escapeJs()}')",
                        null
                    )
                    try {
                        // Exceptions from the host's callback are swallowed so they cannot break
                        // the screen's state handling.
                        CatalogueManager.shownCallback?.invoke(placement)
                    } catch (_: Throwable) {
                    }
                }
            }
        }
    }

    private companion object {
        fun sendEvent(name : String, placement : String) {
            try {
                // Any exception from the event callback is swallowed, so reporting never
                // interrupts the caller.
                CatalogueManager.eventCallback?.invoke(name, placement)
            } catch (_ : Throwable) {}
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal
        fun String.escapeJs(): String =
            replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
    }
}
