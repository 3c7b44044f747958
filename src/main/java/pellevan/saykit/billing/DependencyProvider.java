/*
 * Supplies a logger provider, coroutine scope, storage and preferences to dependent code.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

public interface DependencyProvider {
  LoggerProvider getLoggerProvider();

  CoroutineScope getCoroutineScope();

  Storage getStorage();

  Preferences getPreferences();
}
