/*
 * Checks that SayKit passes logs to the Firebase Analytics, Facebook and Crashlytics SDKs and
 * takes attribution from Adjust. Adjust is given its campaign and creative before start. Its
 * answer comes only after the main looper's clock moves ANSWER_DELAY_MILLIS, so until then the
 * status is InProgress with empty strings. Both statuses reach the backend as sk_attribution_data
 * events, and each event's type field holds the data as JSON.
 */
package pellevan.saykit

import android.os.Bundle
import android.os.Looper
import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class ThirdPartyTest {
    @Test
    fun logsReachTheSdksAndAttributionIsReadyOnceAdjustAnswers() {
        LocalBackend.start().use { backend ->
            Adjust.setAttributionAnswer("spring", "video")
            startWithBackend(backend, SayKitConfig("test-app", "adjust-token"))
            assertEquals(SayKitAttributionData(SayKitAttributionStatus.InProgress, "", ""), SayKit.getAttributionData())
            // Adjust's start started Facebook first.
            assertTrue(SayKit.isFacebookSdkInitialized())

            // The test keeps its own bundle because SayKit writes the float value into the
            // caller's bundle under value, as checked below.
            val bundle = Bundle()
            SayKit.logFirebaseEvent("level_up", 2.5f, bundle)
            SayKit.logFirebaseEvent("opened", 0f, null)
            SayKit.setFirebaseUserProperty("cohort", "a")
            SayKit.logFacebookEvent("fb_level", 1f, null)
            SayKit.logCrashlytics("in shop")
            SayKit.setCrashlyticsParam("level", "2")
            val exception = IllegalStateException("boom")
            SayKit.logCrashlyticsException(exception)
            // A null exception is not passed on, so only the one real exception is recorded.
            SayKit.logCrashlyticsException(null)

            assertEquals(2.5f, bundle.getFloat("value"))
            val firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
            // Each recorded event starts with its name, followed by a space and its data, so
            // substringBefore keeps just the names.
            assertEquals(listOf("level_up", "opened"), firebase.events.map { it.substringBefore(' ') })
            // The event logged with 0f and no bundle has no value in its record.
            assertTrue("value" !in firebase.events[1])
            assertEquals(mapOf("cohort" to "a"), firebase.userProperties)
            assertEquals(listOf("fb_level 1.0"), AppEventsLogger.events)
            val crashlytics = FirebaseCrashlytics.getInstance()
            assertEquals(listOf("in shop"), crashlytics.logs)
            assertEquals(mapOf("level" to "2"), crashlytics.customKeys)
            assertEquals(listOf(exception), crashlytics.exceptions)

            // idleFor moves the looper's clock without a real wait, which lets Adjust's delayed
            // answer run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Adjust.ANSWER_DELAY_MILLIS))
            assertEquals(SayKitAttributionData(SayKitAttributionStatus.Ready, "spring", "video"), SayKit.getAttributionData())
            // The backend gets two events: one for InProgress at start and one for Ready after the
            // answer.
            val tracked = backend.awaitEvents("sk_attribution_data", 2).map { it.get("type").asString }
            assertEquals(listOf("""{"status":"in_progress","campaign":"","creative":""}""", """{"status":"ready","campaign":"spring","creative":"video"}"""), tracked)
        }
    }
}
