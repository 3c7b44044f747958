package pellevan.saykit.billing

import android.view.View
import android.webkit.WebView

/**
 * The views of the support page (layout sk_support_page).
 */
internal class SupportPageBinding(
    val webView: WebView,
    val closeButton: View,
    val backButton: View,
    val retryButton: View,
    val errorGroup: View,
    val progress: View,
    val cutout: View,
)
