package pellevan.saykit.billing;

/**
 * Declares accessors for profile, logging, analytics, platform bridge and ad state.
 */
public interface ReportServices {
    ProfileSource getProfile();

    LoggerProvider getScope();

    Analytics getClock();

    PlatformBridge getConfig();

    AdStateSource getAdState();
}
