package pellevan.saykit.billing;

/**
 * Declares an interface with no members, so it adds no behaviour to its implementors.
 */
public interface Configurable {
}
