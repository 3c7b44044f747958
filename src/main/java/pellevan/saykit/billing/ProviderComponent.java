/*
 * Exposes a log service, network info and analytics to consumers.
 */
package pellevan.saykit.billing;

public interface ProviderComponent {
  LogService getLogService();

  NetworkInfo getNetworkInfo();

  Analytics getAnalytics();
}
