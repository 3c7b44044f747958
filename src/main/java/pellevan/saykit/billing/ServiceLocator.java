/*
 * Central lookup interface from which a component pulls its shared services, including stores,
 * logging, configuration, Gson, task and event plumbing and counters. Several getter names do not
 * match their return types, e.g. getSettings returns EdidProvider, so rely on the declared type.
 */
package pellevan.saykit.billing;

import com.google.gson.Gson;

import pellevan.shared.platform.CurrentDuration;

public interface ServiceLocator {
    PremiumManager getWalletStore();

    AdRegistry getAdRegistry();

    Marker3 getNetworkClient();

    ConfigStore getConfigStore();

    EventQueue getEventQueue();

    EdidProvider getSettings();

    LoggerProvider getLogger();

    ConfigProvider2 getClock();

    Storage getStorage();

    CountryCode getCountryCode();

    CurrentDuration getCurrentDuration();

    EventMarker getUserStore();

    AdvertisingId getRequestFactory();

    AttributionManager getTokenStore();

    ResponseParser getResponseParser();

    Gson getGson();

    TaskRunner getTaskRunner();

    Config getLocaleProvider();

    Callback getPreferences();

    StateMachine getStateMachine();

    EventBus getEventBus();

    AppVersionWithSegment getSessionTracker();

    Counters getCounters();
}
