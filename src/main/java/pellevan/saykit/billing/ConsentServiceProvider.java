/*
 * Contract supplying consent state, a logger, analytics and settings.
 */
package pellevan.saykit.billing;

public interface ConsentServiceProvider {
    Marker71 getConsentState();

    LoggerProvider getLogger();

    Analytics getAnalytics();

    Settings getConfig();
}
