/*
 * Holds shared defaults: zero retries and a 20-second timeout.
 */
package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class Timeouts {
   public static final int defaultRetries = 0;
   /**
    * Stored as the long form of a Kotlin Duration, not as a count of milliseconds.
    */
   public static final long defaultTimeout = DurationKt.toDuration(20, DurationUnit.SECONDS);
}
