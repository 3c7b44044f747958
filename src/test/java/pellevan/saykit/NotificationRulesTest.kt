/*
 * Exercises the rules of scheduled notifications through SayKit.Notifications and inspects the
 * stored records, the alarm service and the notification service. Malformed requests are dropped.
 * A recurring interval notification is posted, then moved to its next run with its alarm set
 * again. Removing one moves the single SayKit alarm to the next record left, and removing all
 * cancels it. A time zone change broadcast reschedules a calendar trigger so it fires at the same
 * local time in the new zone.
 */
package pellevan.saykit

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.internal.AppServices

@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    @Test
    fun recurringOnesAreRescheduledRemovalsMoveTheAlarmAndATimeZoneChangeReschedules() {
        val context = RuntimeEnvironment.getApplication()
        startProcess()
        startGame()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Storage is read again on each call and keyed by id, so every check sees the latest
        // records. runBlocking is needed because getAll suspends.
        fun stored() = runBlocking { AppServices.notificationCenter.storage.getAll() }.associateBy { it.id }
        // A recurring calendar trigger at 03:00:00 local time. It is scheduled twice, before and
        // after the removals.
        val daily = """{"id":"daily","title":"Daily","recurring":true,"trigger_type":"calendar","trigger":{"hour":3,"minute":0,"second":0}}"""

        // Requests the code can't read are dropped: no title, an unknown trigger type, an interval
        // under a millisecond, a weekday out of range, no JSON.
        SayKit.Notifications.scheduleNotification("""{"id":"a","trigger_type":"interval","trigger":{"seconds":5}}""")
        SayKit.Notifications.scheduleNotification("""{"id":"b","title":"B","trigger_type":"weekly","trigger":{}}""")
        SayKit.Notifications.scheduleNotification("""{"id":"c","title":"C","trigger_type":"interval","trigger":{"seconds":0}}""")
        SayKit.Notifications.scheduleNotification("""{"id":"d","title":"D","trigger_type":"calendar","trigger":{"dayOfWeek":9}}""")
        SayKit.Notifications.scheduleNotification("not json")
        SayKit.Notifications.scheduleNotification("""{"id":"tick","title":"Tick","recurring":true,"trigger_type":"interval","trigger":{"seconds":1}}""")
        SayKit.Notifications.scheduleNotification(daily)
        // Waiting for exactly these two ids shows that the five bad requests were never stored,
        // not merely stored late.
        runUntil { stored().keys == setOf("tick", "daily") }

        // A recurring one is posted and moved to its next run, where the alarm is set again.
        val first = stored().getValue("tick").nextTriggerTime!!
        // ringDueAlarms fires only the alarms whose time has come, so it is repeated while time
        // passes until the one-second tick is due and one notification is posted.
        runUntil { ringDueAlarms(alarms); notifications.size() == 1 }
        runUntil { stored().getValue("tick").lastTriggerTime != null }
        val tick = stored().getValue("tick")
        assertTrue(tick.lastTriggerTime!! >= first)
        // With a one-second interval, the next run lies at least 1000 ms after the last one. For
        // example, last 10 000 gives next ≥ 11 000.
        assertTrue(tick.nextTriggerTime!! >= tick.lastTriggerTime!! + 1000)
        // The alarm is re-set asynchronously after posting, so the test waits until it points at
        // the new next time.
        runUntil { saykitAlarm(alarms)?.triggerAtMs == tick.nextTriggerTime }

        // Removing one moves the alarm to the next one left; removing all cancels it.
        SayKit.Notifications.removeScheduledNotification("tick")
        // With tick gone, daily is the only record left, so the one SayKit alarm must move to
        // daily's next time.
        runUntil { saykitAlarm(alarms)?.triggerAtMs == stored()["daily"]?.nextTriggerTime && "tick" !in stored() }
        SayKit.Notifications.removeAllScheduledNotifications()
        runUntil { saykitAlarm(alarms) == null }
        assertEquals(emptySet<String>(), stored().keys)

        // After the time zone changes, a calendar one runs at its local time in the new zone.
        SayKit.Notifications.scheduleNotification(daily)
        runUntil { saykitAlarm(alarms) != null }
        val before = stored().getValue("daily").nextTriggerTime!!
        // The new zone always differs from the current offset: a +05:00 default switches to
        // +07:00, and anything else switches to +05:00. Either way, 03:00 local falls at a
        // different instant.
        val zone = if (ZoneId.systemDefault().rules.getOffset(Instant.now()).totalSeconds == 5 * 3600) "GMT+07:00" else "GMT+05:00"
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        // Changing the JVM default alone does nothing here; the broadcast is what makes SayKit
        // recompute its calendar triggers.
        context.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        runUntil { saykitAlarm(alarms)?.triggerAtMs.let { it != null && it != before } }
        val after = stored().getValue("daily").nextTriggerTime!!
        assertNotEquals(before, after)
        assertEquals(after, saykitAlarm(alarms)!!.triggerAtMs)
        // The new trigger time, read in the new zone, must still be 03:00.
        assertEquals(LocalTime.of(3, 0), LocalDateTime.ofInstant(Instant.ofEpochMilli(after), ZoneId.of(zone)).toLocalTime())
    }
}
