/*
 * Contract supplying a logger provider, analytics and a Settings configuration.
 */
package pellevan.saykit.billing;

public interface AdServiceProvider {
    LoggerProvider getLogger();

    Analytics getAnalytics();

    Settings getConfig();
}
