package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Holds shared timing defaults: a retry count of 0 and timeouts of 1 and 10 seconds. The timeouts
 * are stored as raw Kotlin Duration long values.
 */
public abstract class TimeConstants {
    public static final int DEFAULT_RETRY = 0;
    public static final long LONG_TIMEOUT;
    public static final long SHORT_TIMEOUT = DurationKt.toDuration(1, DurationUnit.SECONDS);

    static {
        LONG_TIMEOUT = DurationKt.toDuration(10, DurationUnit.SECONDS);
    }
}
