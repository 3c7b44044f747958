package pellevan.saykit.billing;

/**
 * Declares an empty interface that adds no members to implementors.
 */
public interface Tag3 {
}
