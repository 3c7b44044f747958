/*
 * Bundles ads config, tracking, logging, analytics, cache, consent storage and session state for
 * callers.
 */
package pellevan.saykit.billing;

public interface AppServices3 {
  AdsConfig getAdsConfig();

  Tracker getTracker();

  LoggerProvider getLoggerProvider();

  Analytics getAnalytics();

  Cache getCache();

  ConsentStore getConsentStore();

  SessionState getSessionState();
}
