package pellevan.saykit.billing;

/**
 * Declares no members; it is only a type for classes to implement.
 */
public interface ReportingHooks {}
