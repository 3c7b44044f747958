package pellevan.saykit.billing

/**
 * When a notification runs: after an interval, or at the next local time whose set fields match.
 */
sealed class Schedule

/**
 * Seconds after the time the next run is computed from.
 */
data class IntervalSchedule(val seconds: Double) : Schedule()

/**
 * Fields left null match any value; dayOfWeek counts from 1 (Sunday) to 7 (Saturday).
 */
data class CalendarSchedule(
    val year: Int? = null,
    val month: Int? = null,
    val dayOfMonth: Int? = null,
    val dayOfWeek: Int? = null,
    val hour: Int? = null,
    val minute: Int? = null,
    val second: Int? = null,
) : Schedule()
