package pellevan.saykit.billing;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class ThrottleWindow {
    /**
     * A throttled event goes out at most once a minute per key (a kotlin Duration held as long).
     */
    public static final long WINDOW = DurationKt.toDuration(60, DurationUnit.SECONDS);
}
