package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * ThrottledEventLogger sends one event per key and name within WINDOW, a kotlin Duration held as
 * long.
 */
public abstract class ThrottleWindow {
    public static final long WINDOW = DurationKt.toDuration(60, DurationUnit.SECONDS);
}
