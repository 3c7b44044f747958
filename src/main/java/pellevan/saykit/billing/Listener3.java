package pellevan.saykit.billing;

/**
 * Declares a marker interface with no methods of its own.
 */
public interface Listener3 {
}
