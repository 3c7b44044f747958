/*
 * Holds a fixed ten-second Duration in timeout, stored as a raw long and set once in the static
 * initializer, plus an int zero.
 */
package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class TimeoutConstants {
    public static final int zero = 0;

    static {
        timeout = DurationKt.toDuration(10, DurationUnit.SECONDS);
    }
    public static final long timeout;
}
