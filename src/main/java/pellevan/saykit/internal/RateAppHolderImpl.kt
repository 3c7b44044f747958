/*
 * Remembers whether the rate-app popup was shown and starts the Play in-app review. shown starts
 * from the stored flag. A collector on the dependencies' scope writes true back to storage and
 * never writes false. requestReview asks for a review flow and launches it over the current
 * activity only if that request succeeds.
 */
package pellevan.saykit.internal

import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.AppState

/**
 * The rate-app popup: whether it was shown (kept across starts, UserPreferences), and the review
 * flow of Play In-App Review over the game's activity.
 */
class RateAppHolderImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val storage: StorageImpl
        val analytics: Analytics
        val scope: CoroutineScope
        val appState: AppState
    }

    val shown = MutableStateFlow(dependencies.storage.userPreferences.rateAppPopupWasShowed)

    init {
        dependencies.scope.launch {
            // Checking the stored flag skips a repeat save, including on the first emission when
            // the flag was loaded as true.
            shown.collect { wasShown ->
                if (wasShown && !dependencies.storage.userPreferences.rateAppPopupWasShowed) {
                    dependencies.storage.userPreferences.rateAppPopupWasShowed = true
                    dependencies.storage.saveUserPreferences()
                }
            }
        }
    }

    suspend fun requestReview() {
        // Returns without doing anything when no activity is attached or the weak reference has
        // been cleared.
        val activity = dependencies.appState.currentActivityRef?.get() ?: return
        // The manager is created and the request is made on the main context. The listeners run
        // later, and this call returns without waiting for the review.
        withContext(AppServices.coroutineContexts.mainContext.value) {
            val manager = ReviewManagerFactory.create(activity)
            manager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    manager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                        AppServices.logger.log("RateApp", "requestReview", "review flow done")
                    }
                } else {
                    // A failed request is only logged: no review is shown and the caller is not
                    // told.
                    AppServices.logger.logException("[RateApp][requestReview]", request.exception)
                }
            }
        }
    }
}
