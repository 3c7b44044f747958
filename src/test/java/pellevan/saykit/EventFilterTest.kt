package pellevan.saykit

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class EventFilterTest {
    @Test
    fun theConfigsFilterAndLevelTheOverrideAndTheThrottleDecideWhichEventsGo() {
        LocalBackend.start().use { backend ->
            startWithBackend(backend)
            // As the server's config may say: only System events, except what the filter allows.
            RemoteConfigManager.config.runtime.analytic_log_level = 0
            RemoteConfigManager.config.runtime.analytic_log_filter = mapOf("kept" to 1, "dropped" to 0)
            SayKit.trackEvent("below_level", 0, 0, 0, null, null, null)
            SayKit.trackEvent("kept", 0, 0, 0, null, null, null)
            // The game's override takes the config level's place; the filter still wins.
            SayKit.Debug.overrideTrackLevel(1)
            runUntil { AppServices.storage.trackLevelOverride == 1 }
            SayKit.trackEvent("overridden", 0, 0, 0, null, null, null)
            SayKit.trackEvent("dropped", 0, 0, 0, null, null, null)

            // Throttled events: one per key and name within the window.
            val throttled = AppServices.throttledEventLogger
            throttled.logThrottled("place", "ads_skip", 1)
            throttled.logThrottled("place", "ads_skip", 2)
            throttled.logThrottled("other", "ads_skip", 3)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
            throttled.logThrottled("place", "ads_skip", 4)
            SayKit.trackEvent("end", 0, 0, 0, null, null, null)

            backend.awaitEvents("end")
            // SayKit's own events of init (sk_...) aside.
            assertEquals(listOf("kept", "overridden", "ads_skip", "ads_skip", "ads_skip", "end"), backend.eventNames().filterNot { it.startsWith("sk_") })
            assertEquals(listOf("place 1", "other 3", "place 4"), backend.awaitEvents("ads_skip").map { "${it.get("str1").asString} ${it.get("param1").asInt}" })
        }
    }
}
