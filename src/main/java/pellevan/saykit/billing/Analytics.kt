package pellevan.saykit.billing

/**
 * Analytics events: a name, three numbers, two strings and a type (the tag).
 */
interface Analytics {
    fun track(
        name: String,
        param1: Int = 0,
        param2: Int = 0,
        param3: Int = 0,
        strParam1: String? = null,
        strParam2: String? = null,
        type: String? = null,
    )

    fun trackEvent(
        name: String?,
        param1: Long = 0,
        param2: Long = 0,
        param3: Long = 0,
        strParam1: String? = null,
        strParam2: String? = null,
        type: String? = null,
    )

    /**
     * Whether an event of the name and level passes the track level (the config's or the game's).
     */
    fun isEnabled(name: String?, level: LogLevel): Boolean = true
}
