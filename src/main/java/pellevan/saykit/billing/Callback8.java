package pellevan.saykit.billing;

/**
 * Declares an empty interface that no shown code gives any methods.
 */
public interface Callback8 {
}
