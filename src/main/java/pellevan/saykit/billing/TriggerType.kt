package pellevan.saykit.billing

/**
 * How a notification's trigger JSON reads: an IntervalSchedule or a CalendarSchedule. value is
 * the name stored in the trigger_type column and sent by the game.
 */
enum class TriggerType(@JvmField val value: String) {
    Interval("interval"),
    Calendar("calendar");

    companion object {
        fun of(value: String): TriggerType = values().firstOrNull { it.value == value }
            ?: throw IllegalArgumentException("Unknown trigger type: $value")
    }
}
