package pellevan.saykit.internal

/**
 * The config and the game pass switches as ints: 0 is off, anything else is on.
 */
object FlagHelper {
    @JvmStatic
    fun isEnabled(value: Int): Boolean = value != 0

    @JvmStatic
    fun toBoolean(value: Int): Boolean = isEnabled(value)
}
