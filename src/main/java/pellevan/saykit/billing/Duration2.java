package pellevan.saykit.billing;

/**
 * A length of time given in milliseconds.
 */
public abstract class Duration2 {
    public abstract long getMillis();
}
