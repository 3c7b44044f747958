package pellevan.saykit.billing;

/**
 * Declares an empty abstract class with no fields or methods of its own.
 */
public abstract class SdkMarker {
}
