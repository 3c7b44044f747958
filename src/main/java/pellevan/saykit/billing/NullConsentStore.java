package pellevan.saykit.billing;

/**
 * Implements ReportingHooks and adds no fields or methods.
 */
public final class NullConsentStore implements ReportingHooks {
}
