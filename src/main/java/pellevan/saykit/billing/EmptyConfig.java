package pellevan.saykit.billing;

/**
 * Implements ConfigSource but declares no fields or methods of its own.
 */
public final class EmptyConfig implements ConfigSource {
}
