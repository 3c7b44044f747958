/*
 * Gives access to analytics and settings through a single interface.
 */
package pellevan.saykit.billing;

public interface ConfigProvider {
  Analytics getAnalytics();

  Settings getSettings();
}
