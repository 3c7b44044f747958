package pellevan.saykit.billing

interface ScheduleCalculator {
    /**
     * The next run time after fromMillis (epoch ms), or null when there is none. A schedule that
     * can't be run throws IllegalArgumentException.
     */
    fun nextRunTime(fromMillis: Long, schedule: Schedule): Long?
}
