/*
 * Groups SDK services: event creation, remote logging, Base64 handling, logging, clock, coroutine
 * scope, ad marking and config storage.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.manager.Base64Manager;

public interface SdkComponent {
  EventFactory getEventFactory();

  RemoteLogger getRemoteLogger();

  Base64Manager getBase64Manager();

  LoggerProvider getLoggerProvider();

  Clock getClock();

  CoroutineScope getCoroutineScope();

  AdMarker getAdMarker();

  ConfigStore getConfigStore();
}
