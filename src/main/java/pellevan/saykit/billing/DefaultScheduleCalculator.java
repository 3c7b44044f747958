/*
 * Computes the next run time, in epoch milliseconds, for a schedule. An interval schedule adds its
 * length to the start time. A calendar schedule is resolved by nextOccurrence, which steps a local
 * date-time forward field by field in the system zone until every set field matches or a two-year
 * bound is passed. Null means no run falls inside that bound.
 */
package pellevan.saykit.billing;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import kotlin.NoWhenBranchMatchedException;

public final class DefaultScheduleCalculator implements ScheduleCalculator {
    /**
     * Returns the first whole local second after the one of fromMillis at which every set field
     * matches, or null. Unset fields match any value.
     */
    public static Long nextOccurrence(long fromMillis, CalendarSchedule schedule, ZoneId zone) {
        // Limit the search to two years into the future
        LocalDateTime from = LocalDateTime.ofInstant(Instant.ofEpochMilli(fromMillis), zone).withNano(0).plusSeconds(1);
        // The bound is 63072000000 ms, or 730 days, after fromMillis; the search starts one whole
        // second past fromMillis, so a fromMillis at 10:00:00.700 gives a first candidate of
        // 10:00:01.
        LocalDateTime limit = LocalDateTime.ofInstant(Instant.ofEpochMilli(fromMillis + 63072000000L), zone);
        LocalDateTime time = from;

        while (time.isBefore(limit)) {
            // The labeled block tests the fields from year down to second; any mismatch leaves the
            // block early and falls through to the adjustment steps below.
            matching: {
                if (schedule.getYear() != null) {
                    Integer year = schedule.getYear();
                    int currentYear = time.getYear();
                    if (year == null || year.intValue() != currentYear) {
                        break matching;
                    }
                }
                if (schedule.getMonth() != null) {
                    Integer month = schedule.getMonth();
                    int currentMonth = time.getMonthValue();
                    if (month == null || month.intValue() != currentMonth) {
                        break matching;
                    }
                }
                if (schedule.getDayOfMonth() != null) {
                    Integer dayOfMonth = schedule.getDayOfMonth();
                    int currentDayOfMonth = time.getDayOfMonth();
                    if (dayOfMonth == null || dayOfMonth.intValue() != currentDayOfMonth) {
                        break matching;
                    }
                }
                // An unset weekday matches any day; a set weekday that differs skips the remaining
                // checks and also goes straight to adjustment.
                if (schedule.getDayOfWeek() == null
                        || DateTimeUtils.toDayOfWeek(schedule.getDayOfWeek()) == time.getDayOfWeek()) {
                    if (schedule.getHour() != null) {
                        Integer hour = schedule.getHour();
                        int currentHour = time.getHour();
                        if (hour == null || hour.intValue() != currentHour) {
                            break matching;
                        }
                    }
                    if (schedule.getMinute() != null) {
                        Integer minute = schedule.getMinute();
                        int currentMinute = time.getMinute();
                        if (minute == null || minute.intValue() != currentMinute) {
                            break matching;
                        }
                    }
                    if (schedule.getSecond() != null) {
                        Integer second = schedule.getSecond();
                        int currentSecond = time.getSecond();
                        if (second == null || second.intValue() != currentSecond) {
                            break matching;
                        }
                    }
                    // Whatever the helpers did to the time, a match before from or after limit is
                    // rejected with null instead of being returned.
                    if (!time.isAfter(from) && !time.isEqual(from) || !time.isBefore(limit) && !time.isEqual(limit)) {
                        return null;
                    }
                    // The matched local time is mapped back to an instant through the same zone.
                    return time.atZone(zone).toInstant().toEpochMilli();
                }
            }

            // Find the next schedule item to fix

            // Start with the most significant field and move down
            if (schedule.getYear() != null) {
                Integer year = schedule.getYear();
                int currentYear = time.getYear();
                if (year == null || year.intValue() != currentYear) {
                    // A fixed year that is already behind the search position can never match
                    // again, so the search ends; a later year jumps to the start of that year.
                    if (schedule.getYear().intValue() < time.getYear()) {
                        return null; // No more occurrences
                    }
                    time = DateTimeUtils.startOfYear(schedule.getYear().intValue());
                    continue;
                }
            }

            // Changes to month and day of month restart the loop, so the higher fields are checked
            // again before any finer field is touched.
            if (schedule.getMonth() != null) {
                Integer month = schedule.getMonth();
                int currentMonth = time.getMonthValue();
                if (month == null || month.intValue() != currentMonth) {
                    time = DateTimeUtils.withMonth(time, schedule.getMonth());
                    continue;
                }
            }

            // A weekday change does not restart the loop; the steps below run on the moved time in
            // the same pass.
            if (schedule.getDayOfWeek() != null) {
                Integer dayOfWeek = schedule.getDayOfWeek();
                int currentDayOfWeek = DateTimeUtils.toWeekdayNumber(time.getDayOfWeek());
                if (dayOfWeek == null || dayOfWeek.intValue() != currentDayOfWeek) {
                    DayOfWeek targetDay = DateTimeUtils.toDayOfWeek(schedule.getDayOfWeek());
                    // A weekday number that the converter can't map fails the whole calculation
                    // with IllegalArgumentException.
                    if (targetDay == null) {
                        String message = "Invalid weekday: " + schedule.getDayOfWeek();
                        throw new IllegalArgumentException(message.toString());
                    }
                    time = DateTimeUtils.withDayOfWeek(time, targetDay);
                }
            }

            if (schedule.getDayOfMonth() != null) {
                Integer dayOfMonth = schedule.getDayOfMonth();
                int currentDayOfMonth = time.getDayOfMonth();
                if (dayOfMonth == null || dayOfMonth.intValue() != currentDayOfMonth) {
                    time = DateTimeUtils.withDayOfMonth(time, schedule.getDayOfMonth().intValue());
                    continue;
                }
            }

            // Hour, minute and second are set without restarting, so one pass can align all three
            // before the next check.
            if (schedule.getHour() != null) {
                Integer hour = schedule.getHour();
                int currentHour = time.getHour();
                if (hour == null || hour.intValue() != currentHour) {
                    time = DateTimeUtils.withHour(time, schedule.getHour());
                }
            }

            if (schedule.getMinute() != null) {
                Integer minute = schedule.getMinute();
                int currentMinute = time.getMinute();
                if (minute == null || minute.intValue() != currentMinute) {
                    time = DateTimeUtils.withMinute(time, schedule.getMinute());
                }
            }

            if (schedule.getSecond() != null) {
                Integer second = schedule.getSecond();
                int currentSecond = time.getSecond();
                if (second == null || second.intValue() != currentSecond) {
                    time = DateTimeUtils.withSecond(time, schedule.getSecond());
                }
            }
        }

        // Reached when the loop's position passes the two-year bound without a full match.
        return null;
    }

    /**
     * Returns the next time, or throws for a schedule that can't be run; the caller takes the
     * failure as a Result.
     */
    @Override
    public final Long nextRunTime(long fromMillis, Schedule schedule) {
        Long nextTime;
        if (schedule instanceof IntervalSchedule) {
            IntervalSchedule interval = (IntervalSchedule) schedule;
            double seconds = interval.getSeconds();
            double millisPerSecond = 1000;
            // Seconds become whole milliseconds by truncation, so 0.0004 s becomes 0 and is
            // rejected like a zero or negative interval.
            if ((long) (seconds * millisPerSecond) <= 0L) {
                throw new IllegalArgumentException("Interval must be positive");
            }
            // An interval longer than 63072000000 ms gives null; for example, 1.5 s from a
            // fromMillis of 1000 gives 2500.
            nextTime = (long) (interval.getSeconds() * millisPerSecond) <= 63072000000L
                    ? Long.valueOf(fromMillis + (long) (interval.getSeconds() * millisPerSecond))
                    : null;
        } else {
            // Only the two schedule kinds are handled; any other subtype throws.
            if (!(schedule instanceof CalendarSchedule)) {
                throw new NoWhenBranchMatchedException();
            }
            // Calendar fields are read in the device's current default time zone.
            nextTime = nextOccurrence(fromMillis, (CalendarSchedule) schedule, ZoneId.systemDefault());
        }
        return nextTime;
    }
}
