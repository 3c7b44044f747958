package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import pellevan.saykit.feature.support_page.SupportPageActivity

/**
 * Loads the page of the activity's view model into its web view, once the view model has it.
 */
internal class SupportPageLoader(private val activity: SupportPageActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val url = activity.viewModel.state.filterNotNull().first() as String
        activity.binding.webView.loadUrl(url)
    }
}
