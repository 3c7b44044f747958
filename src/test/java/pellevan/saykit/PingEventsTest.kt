package pellevan.saykit

import android.app.Activity
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class PingEventsTest {
    /** Shows a rewarded ad and closes it once it has been on screen for seconds. */
    private fun watchRewarded(seconds: Long) {
        runClockUntil { SayKit.isRewardedAvailable("bonus_coins") }
        assertTrue(SayKit.showRewarded("bonus_coins", null))
        var screen: ActivityController<out Activity>? = null
        runClockUntil { screen = openedScreen(); screen != null }
        val shownAt = SystemClock.elapsedRealtime()
        runClockUntil { SystemClock.elapsedRealtime() - shownAt >= seconds * 1000 }
        screen!!.closeScreen()
    }

    @Test
    fun sessionAndAdTimePingEventsFollowTheConfigsRules() {
        LocalBackend.start().use { backend ->
            // Installed three days ago; the backend's config lists session_started_1, session_day_2
            // and ad_time_1.
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)
            startGame()
            initAds(backend, mutableListOf())
            assertEquals(1, backend.awaitEvents("session_started_1").size)
            assertEquals(1, backend.awaitEvents("session_day_2").size)

            // Each close counts at most 40 s: 65 s on screen leave the total below a minute, 25 s
            // more reach it.
            watchRewarded(65)
            runClockUntil { backend.event("rewarded_imp") != null && SayKit.isRewardedAvailable("bonus_coins") }
            assertFalse("ad_time_1" in backend.eventNames())
            watchRewarded(25)
            assertEquals(1, backend.awaitEvents("ad_time_1").size)
        }
    }
}
