/*
 * Interface that bundles the platform-level services one consumer needs, among them base64
 * handling, logging, app and device info, coroutine contexts, time, the advertising id, event
 * store, Gson, SayKit info, timer, HTTP client, localization and the scheduler.
 */
package pellevan.saykit.billing;

import com.google.gson.Gson;

import pellevan.shared.common.AppInfo;
import pellevan.shared.manager.Base64Manager;
import pellevan.shared.platform.CurrentDuration;

public interface PlatformServices2 {
    Base64Manager getBase64Manager();

    LoggerProvider getLogger();

    PlatformInfo getPlatformInfo();

    AppInfo getAppInfo();

    CoroutineContexts2 getCoroutineContexts();

    CurrentDuration getCurrentDuration();

    EventMarker getDeviceInfo();

    AdvertisingId getAdvertisingId();

    Provider getEventStore();

    Gson getGson();

    Config getSaykitInfo();

    LiveRequestsApi getTimer();

    SettingsProvider2 getHttpClient();

    LanguageManager getLocalization();

    Scheduler getScheduler();
}
