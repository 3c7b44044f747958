/*
 * Looks up network monitoring, logging, analytics, support session and localized text services.
 */
package pellevan.saykit.billing;

public interface ServiceLocator2 {
  NetworkMonitor getNetworkMonitor();

  LoggerProvider getLoggerProvider();

  Analytics getAnalytics();

  SupportSession getSupportSession();

  LocalizationText getLocalizationText();
}
