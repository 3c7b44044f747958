package pellevan.saykit.internal;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class InterstitialLostDefaults {
    /**
     * The shortest interval between a level start and an interstitial_lost event for it: 30 s (a
     * kotlin Duration held as long).
     */
    public static final long minInterval = DurationKt.toDuration(30, DurationUnit.SECONDS);
}
