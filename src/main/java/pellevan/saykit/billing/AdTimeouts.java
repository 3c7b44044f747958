/*
 * Holds Kotlin Duration values, stored as encoded longs, for the ANR watchdog: a 10 second default
 * used when a requested timeout falls outside the 5 to 15 second range.
 */
package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class AdTimeouts {
    public static final int baseCode;
    public static final long defaultTimeout;
    public static final long maxTimeout;
    public static final long minTimeout;

    static {
        baseCode = 0;
        defaultTimeout = DurationKt.toDuration(10, DurationUnit.SECONDS);
        maxTimeout = DurationKt.toDuration(15, DurationUnit.SECONDS);
        minTimeout = DurationKt.toDuration(5, DurationUnit.SECONDS);
    }
}
