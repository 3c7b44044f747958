/*
 * Pins down DefaultScheduleCalculator's next-run arithmetic in UTC, with times given and compared
 * as ISO local date-times. nextRunTime adds an interval's seconds, as milliseconds, to a start in
 * milliseconds. It returns null when the result would be about two years out or more, and it
 * throws for 0.0004 s. nextOccurrence returns the first calendar match strictly after a time, or
 * null when no match can come.
 */
package pellevan.saykit.billing

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** Next run times of DefaultScheduleCalculator for interval and calendar triggers. */
class ScheduleCalculatorTest {
    private val calculator = DefaultScheduleCalculator()
    private val zone: ZoneId = ZoneOffset.UTC

    /**
     * Reads an ISO local time as UTC epoch milliseconds.
     */
    private fun millis(time: String) = LocalDateTime.parse(time).atZone(zone).toInstant().toEpochMilli()

    /**
     * Turns the result back into a local string, with null passed through. LocalDateTime.toString
     * drops zero seconds, so results read 10:00 and not 10:00:00.
     */
    private fun next(from: String, schedule: CalendarSchedule) =
        DefaultScheduleCalculator.nextOccurrence(millis(from), schedule, zone)?.let {
            LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(it), zone).toString()
        }

    @Test
    fun anIntervalRunsItsSecondsLaterWithinTwoYears() {
        // 2.5 s becomes 2500 ms, added to the start of 1500 ms.
        assertEquals(1_500L + 2_500, calculator.nextRunTime(1_500, IntervalSchedule(2.5)))
        // Two 366-day years from 0 are at or past the limit, so there is no run.
        assertNull(calculator.nextRunTime(0, IntervalSchedule(2 * 366 * 86_400.0)))
        // 0.0004 s is 0.4 ms, and it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { calculator.nextRunTime(0, IntervalSchedule(0.0004)) }
    }

    @Test
    fun aCalendarRunsAtTheNextMatchingSecondAfterFrom() {
        val daily = CalendarSchedule(hour = 10, minute = 0, second = 0)
        assertEquals("2026-03-02T10:00", next("2026-03-02T09:15:30", daily))
        // At or just after its own time, the next run is the next day's.
        assertEquals("2026-03-03T10:00", next("2026-03-02T10:00:00", daily))
        assertEquals("2026-03-03T10:00", next("2026-03-02T10:00:00.400", daily))
        // 1 is Sunday: 2026-03-02 is a Monday.
        assertEquals("2026-03-08T09:30", next("2026-03-02T12:00", CalendarSchedule(dayOfWeek = 1, hour = 9, minute = 30, second = 0)))
        // A day that a month lacks is taken in the next month that has it.
        assertEquals("2026-03-31T08:00", next("2026-02-10T00:00", CalendarSchedule(dayOfMonth = 31, hour = 8, minute = 0, second = 0)))
        // 1 January has already passed in 2026 when counting from June, so the run falls on it in
        // 2027.
        assertEquals("2027-01-01T00:00", next("2026-06-01T00:00", CalendarSchedule(month = 1, dayOfMonth = 1, hour = 0, minute = 0, second = 0)))
    }

    @Test
    fun aCalendarThatCantRunFailsOrNeverRuns() {
        // A year that has already passed can never match, so the result is null.
        assertNull(next("2026-03-02T00:00", CalendarSchedule(year = 2025, hour = 1)))
        // February never has a 30th, so the result is null and no run comes.
        assertNull(next("2026-03-02T00:00", CalendarSchedule(month = 2, dayOfMonth = 30, hour = 0)))
        // Day of week 8 falls outside 1 to 7, the range that begins with Sunday as 1, so it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { next("2026-03-02T00:00", CalendarSchedule(dayOfWeek = 8, hour = 1)) }
        // Hour 24 fails java.time's own range check with DateTimeException.
        assertThrows(java.time.DateTimeException::class.java) { next("2026-03-02T00:00", CalendarSchedule(hour = 24)) }
    }
}
