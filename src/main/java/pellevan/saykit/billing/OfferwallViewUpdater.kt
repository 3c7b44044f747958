/*
 * Collects offerwall states and toggles four views so that exactly one of the error, web content
 * or progress views is showing, with the close view visible only alongside the error view. A
 * loading state also starts loading its URL into the activity's web view.
 */
package pellevan.saykit.billing

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.feature.offerwall.OfferwallActivity

internal class OfferwallViewUpdater(

    private val closeView: View,

    private val errorView: View,

    private val progressView: View,

    private val activity: OfferwallActivity,


) : FlowCollector<OfferwallState> {

    override suspend fun emit(value: OfferwallState) {
        when (value) {
            is ErrorState -> {
                // Every branch sets all four views, so the screen never depends on which state
                // came before.
                closeView.visibility = View.VISIBLE
                errorView.visibility = View.VISIBLE
                progressView.visibility = View.GONE
                activity.webView.visibility = View.GONE
            }

            is ContentState -> {
                closeView.visibility = View.GONE
                errorView.visibility = View.GONE
                progressView.visibility = View.GONE
                activity.webView.visibility = View.VISIBLE
            }

            is LoadingState -> {
                closeView.visibility = View.GONE
                errorView.visibility = View.GONE
                progressView.visibility = View.VISIBLE
                activity.webView.visibility = View.GONE
                // The URL loads while the web view is hidden. In this collector, only a
                // ContentState emission makes it visible.
                activity.webView.loadUrl(value.url)
            }
        }
    }
}
