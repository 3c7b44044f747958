/*
 * Shows the rate-app popup against a local backend. The first showRateAppPopup launches the review
 * flow over the game's activity. Both later calls, plain and custom, are refused, and
 * rateAppStatus turns true. A RateAppHolderImpl built over the same "saykit" preferences, as after
 * a restart, sees the popup as shown. Only one rate_app event is ever sent.
 */
package pellevan.saykit

import android.content.Context
import com.google.android.play.core.review.ReviewActivity
import com.google.android.play.core.review.ReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.RateAppHolderImpl
import pellevan.saykit.internal.StorageImpl
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class RateAppTest {
    @Test
    fun popupShowsOnceWithTheReviewFlowAndStaysShownAcrossARestart() {
        LocalBackend.start().use { backend ->
            startWithBackend(backend)

            assertFalse(SayKit.rateAppStatus)
            assertTrue(SayKit.showRateAppPopup())
            // The review flow opens as its own screen, launched over the game's activity.
            assertEquals(ReviewActivity::class.java.name, nextScreen().component?.className)
            assertEquals(listOf(TestGameActivity::class.java.name), ReviewManager.launchedOver)
            assertFalse(SayKit.showRateAppPopup())
            // Once the popup has shown, the custom popup is refused too, whatever the rating.
            assertFalse(SayKit.showCustomRateAppPopup(4))
            assertTrue(SayKit.rateAppStatus)
            backend.awaitEvents("rate_app")

            // A new start reads what was kept.
            val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("saykit", Context.MODE_PRIVATE)
            // The dependencies are rebuilt over the same preferences, while the other services are
            // reused, so only the stored state decides what the holder sees.
            val restarted = object : RateAppHolderImpl.Dependencies {
                override val storage = StorageImpl(preferences)
                override val analytics = AppServices.analytics
                override val scope = AppServices.scope
                override val appState = AppServices.appState
            }
            // The shown flag may be written asynchronously, so the test waits for it before
            // building the holder.
            runUntil { StorageImpl(preferences).userPreferences.rateAppPopupWasShowed }
            assertTrue(RateAppHolderImpl(restarted).shown.value)
            // The restarted holder sends no second rate_app event.
            assertEquals(1, backend.eventNames().count { it == "rate_app" })
        }
    }
}
