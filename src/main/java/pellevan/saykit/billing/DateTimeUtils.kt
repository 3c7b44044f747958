package pellevan.saykit.billing

import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/**
 * The steps of DefaultScheduleCalculator's search: each moves a time forward to the start of the
 * next period whose field has the wanted value. Weekdays count from 1 (Sunday) to 7 (Saturday),
 * as java.util.Calendar does. A value out of its field's range throws.
 */
object DateTimeUtils {
    @JvmStatic
    fun toDayOfWeek(number: Int?): DayOfWeek? =
        if (number != null && number in 1..7) DayOfWeek.SUNDAY.plus(number - 1L) else null

    @JvmStatic
    fun toWeekdayNumber(day: DayOfWeek): Int = day.value % 7 + 1

    @JvmStatic
    fun startOfYear(year: Int): LocalDateTime = LocalDateTime.of(year, 1, 1, 0, 0)

    @JvmStatic
    fun withMonth(time: LocalDateTime, month: Int): LocalDateTime {
        val start = time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1)
        return if (month > time.monthValue) start.withMonth(month) else start.plusYears(1).withMonth(month)
    }

    @JvmStatic
    fun withDayOfWeek(time: LocalDateTime, day: DayOfWeek): LocalDateTime =
        time.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.next(day))

    /**
     * The next day of that number, in this month or the first later month that has it.
     */
    @JvmStatic
    fun withDayOfMonth(time: LocalDateTime, dayOfMonth: Int): LocalDateTime {
        require(dayOfMonth in 1..31) { "Invalid day of month: $dayOfMonth" }
        var month = YearMonth.from(time)
        if (dayOfMonth <= time.dayOfMonth) month = month.plusMonths(1)
        while (!month.isValidDay(dayOfMonth)) month = month.plusMonths(1)
        return month.atDay(dayOfMonth).atStartOfDay()
    }

    @JvmStatic
    fun withHour(time: LocalDateTime, hour: Int): LocalDateTime {
        val start = time.truncatedTo(ChronoUnit.DAYS).withHour(hour)
        return if (hour > time.hour) start else start.plusDays(1)
    }

    @JvmStatic
    fun withMinute(time: LocalDateTime, minute: Int): LocalDateTime {
        val start = time.truncatedTo(ChronoUnit.HOURS).withMinute(minute)
        return if (minute > time.minute) start else start.plusHours(1)
    }

    @JvmStatic
    fun withSecond(time: LocalDateTime, second: Int): LocalDateTime {
        val start = time.truncatedTo(ChronoUnit.MINUTES).withSecond(second)
        return if (second > time.second) start else start.plusMinutes(1)
    }
}
