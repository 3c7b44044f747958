/*
 * Follows one notification end to end against a local backend. It schedules a two-second interval
 * notification, rings its alarm when due, checks the posted content and icon, and then opens it.
 * Opening it should report sk_notification_opened and pass its deep link to the game through the
 * bridge callback. The file also holds three helpers that the other notification tests share.
 * startProcess sets up the app as a real process start would. ringDueAlarms plays the alarm
 * service. saykitAlarm picks SayKit's own alarm out of all the scheduled ones.
 */
package pellevan.saykit

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.startup.InitializationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.feature.notification.receiver.NotificationAlarmReceiver
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Test
    fun aNotificationIsPostedAtItsTimeAndItsOpenIsReported() {
        LocalBackend.start().use { backend ->
            val context = RuntimeEnvironment.getApplication()
            startProcess()
            val game = startGame()
            val calls = mutableListOf<String>()
            // Every bridge call is recorded as a string in calls, so the test can check what the
            // game was told.
            SayKitBridge.setCallback(RecordingBridgeCallback(calls))
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), null)
            runUntil { SayKit.initState == SayKitInitState.Done }

            val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
            val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
            // Taken before scheduling, so the stored addedAt can be bounded from below.
            val scheduledAt = System.currentTimeMillis()
            SayKit.Notifications.scheduleNotification(
                """{"id":"bonus","title":"Bonus","message":"5 coins","deeplink":"game://bonus?coins=5",
                   "trigger_type":"interval","trigger":{"seconds":2}}""",
            )
            runUntil { saykitAlarm(alarms) != null }
            // Exactly one record must exist. single() fails on zero or more than one.
            val stored = runBlocking { AppServices.notificationCenter.storage.getAll() }.single()
            assertTrue(stored.addedAt >= scheduledAt)
            // A 2-second interval is added to addedAt. For example, addedAt 5000 gives an alarm at
            // 7000.
            assertEquals(stored.addedAt + 2000, saykitAlarm(alarms)!!.triggerAtMs)

            // The alarm rings at its time, and the notification is posted.
            runUntil { ringDueAlarms(alarms); notifications.allNotifications.size == 1 }
            // Shows the notification was not posted before its time.
            assertTrue(System.currentTimeMillis() >= stored.addedAt + 2000)
            val posted = notifications.allNotifications.single()
            assertEquals("Bonus", shadowOf(posted).contentTitle)
            assertEquals("5 coins", shadowOf(posted).contentText)
            assertEquals(R.drawable.notification_icon, posted.smallIcon.resId)
            // The notification is not recurring, so no SayKit alarm is left once it has been
            // posted.
            runUntil { saykitAlarm(alarms) == null }

            // Opening it starts the game with the notification's extras: the open is reported and
            // its deep link reaches the game.
            val open = shadowOf(posted.contentIntent).savedIntent
            assertEquals(TestGameActivity::class.java.name, open.component?.className)
            // Hands the intent to the running game, as a tap does while the game's activity
            // already exists.
            game.newIntent(open)
            val opened = backend.awaitEvents("sk_notification_opened").first()
            assertEquals("bonus", opened.get("str1").asString)
            assertEquals(0, opened.get("param1").asInt)
            runUntil { synchronized(calls) { calls.any { it.startsWith("onDeepLinkReceived") } } }
            // The query string becomes the params object: coins=5 gives {"coins":"5"}.
            assertEquals(
                """onDeepLinkReceived {"url":"game://bonus?coins=5","params":{"coins":"5"}}""",
                calls.single { it.startsWith("onDeepLinkReceived") },
            )

            SayKit.Notifications.removeDeliveredNotification("bonus")
            runUntil { notifications.size() == 0 }
            game.pause()
        }
    }
}

/**
 * Android creates the app's content providers when its process starts; Robolectric doesn't. This
 * creates androidx.startup's, which starts WorkManager and SayKit, and makes the game's activity the
 * launch activity, as the game's manifest does.
 */
fun startProcess() {
    val context = RuntimeEnvironment.getApplication()
    val game = ComponentName(context, TestGameActivity::class.java)
    // The activity is registered so the package manager can resolve intents aimed at the game.
    shadowOf(context.packageManager).addActivityIfNotPresent(game)
    // The launcher filter lets a launch intent for the package resolve to the game's activity,
    // which the notification's content intent targets.
    shadowOf(context.packageManager).addIntentFilterForActivity(
        game,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
    )
    // The authority must be the package name followed by .androidx-startup, which is where
    // androidx.startup's InitializationProvider is declared.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
}

/**
 * The alarm service's part: rings each alarm whose time (the device's clock) has come.
 */
fun ringDueAlarms(alarms: ShadowAlarmManager) {
    // filter builds a new list before any alarm fires, so alarms added or removed while firing do
    // not disturb the loop. Alarms not yet due stay scheduled.
    alarms.scheduledAlarms.filter { it.triggerAtMs <= System.currentTimeMillis() }.forEach { alarms.fireAlarm(it) }
    // Idling the main looper lets the receivers that the fired alarms started run to completion.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The alarm SayKit set for its next notification, if any.
 */
fun saykitAlarm(alarms: ShadowAlarmManager): ShadowAlarmManager.ScheduledAlarm? = alarms.scheduledAlarms.firstOrNull {
    // SayKit's alarm is recognised by the receiver class its PendingIntent targets, so alarms set
    // by other components are ignored.
    shadowOf(it.operation).savedIntent.component?.className == NotificationAlarmReceiver::class.java.name
}
