package pellevan.saykit.billing;

/**
 * Declares an empty interface with no methods, so it carries no behaviour.
 */
public interface Observer2 {
}
