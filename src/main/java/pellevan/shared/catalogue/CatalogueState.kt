package pellevan.shared.catalogue

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The catalogue's web view, shared by its openings, and what the open screen listens to: the
 * page's state, the links it follows (events) and its close action (Android.close() in the page).
 */
internal object CatalogueState {
    @Volatile
    var url: String? = null

    var view: CatalogueView? = null

    /**
     * Set when the web view is kept for the next opening (unless the config's
     * disable_say_catalogue_cache).
     */
    @Volatile
    var keepWebView = false

    var onCloseAction: () -> Unit = {}
    var onEventCallback: (String) -> Unit = {}
    var onStateCallback: (CatalogueView) -> Unit = {}

    @JvmName("changeView")
    fun setView(view: CatalogueView) {
        this.view = view
        onStateCallback(view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(activity: Activity): WebView = WebView(activity).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                setView(LoadingState(view))
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) setView(ErrorState(view))
            }

            // After an error the page still finishes: the error stays.
            override fun onPageFinished(view: WebView, url: String?) {
                if (this@CatalogueState.view is LoadingState) setView(ContentState(view))
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                onEventCallback(request.url.toString())
                return true
            }
        }
        addJavascriptInterface(PageInterface(), "Android")
    }

    private class PageInterface {
        @JavascriptInterface
        fun close() {
            onCloseAction()
        }
    }
}
