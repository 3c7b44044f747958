package pellevan.saykit.billing;

/**
 * Declares an empty interface with no methods for its implementors to provide.
 */
public interface Handler {
}
