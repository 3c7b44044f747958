/*
 * Starts SupportPageActivity with ARG_REQUEST_ID and ARG_EXTRA. SupportPageUrlFlow reads ARG_EXTRA
 * back from the view model's saved state.
 */
package pellevan.saykit.billing

import android.content.Intent
import pellevan.saykit.feature.support_page.SupportPageActivity
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.startScreen

/**
 * Opens the support page for one request, on the main thread.
 */
class SupportPageLambda(
    private val services: SupportServices,
    private val requestId: String,
    private val extra: String?,
) {
    /**
     * services.logger is cast to Logger before logging, so any other type at runtime throws
     * ClassCastException.
     */
    fun invoke() {
        (services.logger as Logger).log("SupportPage", "invoke", "start SupportPageActivity")
        AppServices.startScreen(
            Intent(AppServices.context, SupportPageActivity::class.java)
                .putExtra("ARG_REQUEST_ID", requestId)
                .putExtra("ARG_EXTRA", extra)
        )
    }
}
