package pellevan.saykit.billing;

/**
 * Whether ads can be shown: Available, or TemporarilyUnavailable for a reason; each state has its
 * own code.
 */
public abstract class AdAvailability {
    public abstract long getCode();
}
