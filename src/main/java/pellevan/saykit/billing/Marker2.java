package pellevan.saykit.billing;

/**
 * Declares no members, so implementers take on no required methods.
 */
public interface Marker2 {
}
