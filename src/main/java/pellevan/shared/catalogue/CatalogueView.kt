package pellevan.shared.catalogue

import android.webkit.WebView

/**
 * What the catalogue's one web view shows: its page loading, an error, or the page.
 */
internal sealed class CatalogueView {
    abstract fun webView(): WebView

    fun destroy() {
        webView().destroy()
    }
}

internal class LoadingState(val view: WebView) : CatalogueView() {
    override fun webView() = view
}

internal class ErrorState(val view: WebView) : CatalogueView() {
    override fun webView() = view
}

internal class ContentState(val webView: WebView) : CatalogueView() {
    override fun webView() = webView
}
