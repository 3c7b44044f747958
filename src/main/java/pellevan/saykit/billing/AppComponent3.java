/*
 * Declares the shared app-level services a feature can pull from one component: session tracking
 * and storage, networking, data stores, logging, analytics, coroutine scope and contexts, elapsed
 * duration, Gson, storage and schedule calculation.
 */
package pellevan.saykit.billing;

import com.google.gson.Gson;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public interface AppComponent3 {
  SessionTracker getSessionTracker();

  NetworkClient getNetworkClient();

  DataStore getDataStore();

  LoggerProvider getLoggerProvider();

  Analytics getAnalytics();

  SessionStore getSessionStore();

  CoroutineScope getCoroutineScope();

  CoroutineContexts2 getCoroutineContexts();

  CurrentDuration getCurrentDuration();

  Gson getGson();

  Storage getStorage();

  ScheduleCalculator getScheduleCalculator();
}
