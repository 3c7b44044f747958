package pellevan.saykit.billing

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.feature.offerwall.OfferwallActivity

internal class OfferwallViewUpdater(

    private val loadingView: View,

    private val errorView: View,

    private val emptyView: View,

    private val activity: OfferwallActivity,


) : FlowCollector<ReportingHooks> {

    override suspend fun emit(value: ReportingHooks) {
        // Every branch sets all four views, so no visibility carries over from an earlier state.
        when (value) {
            is NullConsentStore -> {
                loadingView.visibility = View.VISIBLE
                errorView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                activity.webView.visibility = View.GONE
            }

            is HiddenState -> {
                loadingView.visibility = View.GONE
                errorView.visibility = View.GONE
                emptyView.visibility = View.GONE
                activity.webView.visibility = View.VISIBLE
            }

            is LoadingState -> {
                loadingView.visibility = View.GONE
                errorView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                activity.webView.visibility = View.GONE
                // The URL loads while the web view is hidden. In this collector, only a
                // HiddenState emission makes it visible.
                activity.webView.loadUrl(value.url)
            }
        }
    }
}
