/*
 * Switches the support page between a loading spinner, the loaded page and an error group, and
 * refreshes the activity's buttons on each change. A main-frame error shows the error group. The
 * next page start swaps it back to the spinner, and a finished page is shown only if no error
 * appeared in the meantime. Links to other hosts are opened through UrlOpenCoroutine, and a lost
 * renderer closes the page.
 */
package pellevan.saykit.billing

import android.graphics.Bitmap
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import pellevan.saykit.feature.support_page.SupportPageActivity
import pellevan.saykit.internal.AppServices

internal class SupportWebViewClient(
    private val activity: SupportPageActivity
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        activity.updateButtons()

        if (activity.binding.errorGroup.visibility == VISIBLE) {
            activity.binding.errorGroup.visibility = GONE
            activity.binding.progress.visibility = VISIBLE
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        activity.binding.progress.visibility = GONE

        // onPageFinished also fires after a failed main-frame load, so the web view stays hidden
        // while the error group is up.
        if (activity.binding.errorGroup.visibility != VISIBLE) {
            activity.binding.webView.visibility = VISIBLE
        }

        activity.updateButtons()
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Only the page itself failing shows the error screen; a failed image or script does not.
        if (!request.isForMainFrame) return
        activity.binding.errorGroup.visibility = VISIBLE
        activity.binding.progress.visibility = GONE
        activity.binding.webView.visibility = GONE

        activity.updateButtons()
    }

    // Pages outside say.games (and the backend the environment names) are handed off instead of
    // being loaded in this view
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
        if (request.url.host == "say.games" || AppServices.backendRedirect.isBackendHost(request.url.host)) {
            false
        } else {
            // Returning true stops the load in this view. The URL is opened in the activity's
            // lifecycle scope, which is cancelled when the activity is destroyed.
            activity.lifecycleScope.launch(block = UrlOpenCoroutine(activity, request))
            true
        }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Returning true marks the renderer loss as handled, so the app keeps running, and the
        // page closes because this WebView is no longer usable.
        activity.closePage()
        return true
    }
}
