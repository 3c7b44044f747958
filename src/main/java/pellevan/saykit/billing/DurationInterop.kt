package pellevan.saykit.billing

import kotlin.time.Duration

/**
 * Java sees Duration's members only under names with a '-' (box-impl, unbox-impl,
 * getInWholeMilliseconds-impl, compareTo-LRDsOJo...), which Java source cannot call; these stand in
 * for them. A Duration
 * is a long in Java, its boxed form a Duration object.
 */
object DurationInterop {
    @JvmStatic
    @JvmName("box")
    fun box(duration: Duration): Duration? = duration

    @JvmStatic
    @JvmName("unbox")
    fun unbox(duration: Duration?): Duration = duration!!

    @JvmStatic
    @JvmName("inWholeMilliseconds")
    fun inWholeMilliseconds(duration: Duration): Long = duration.inWholeMilliseconds

    @JvmStatic
    @JvmName("inWholeSeconds")
    fun inWholeSeconds(duration: Duration): Long = duration.inWholeSeconds

    @JvmStatic
    @JvmName("compare")
    fun compare(duration: Duration, other: Duration): Int = duration.compareTo(other)

    @JvmStatic
    @JvmName("minus")
    fun minus(duration: Duration, other: Duration): Duration = duration - other

    @JvmStatic
    @get:JvmName("zero")
    val ZERO: Duration = Duration.ZERO
}
