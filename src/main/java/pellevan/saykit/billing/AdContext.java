/*
 * Exposes a logger provider and settings to any code that holds an ad context.
 */
package pellevan.saykit.billing;

public interface AdContext {
  LoggerProvider getLoggerProvider();

  Settings getSettings();
}
