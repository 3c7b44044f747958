/*
 * Declares the accessors of one service component: storage, premium state, system info, logging,
 * preferences, flags, a coroutine scope, time sources, billing, ads, event tracking and a
 * registry. It holds no state, so implementors decide how each service is built and whether it is
 * shared.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface AppComponent4 {
    StorageProvider getStorageProvider();

    PremiumManager getUser();

    AdBidProvider getWebView();

    SystemInfoSource getSystemInfoProvider();

    Marker22 getLogger();

    Callbacks getDatabase();

    PrefsProvider getPrefs();

    FlagsProvider getFlags();

    /**
     * getLoader and getCache return the same type, as do getAuth and getSession, so the compiler
     * can't catch a mix-up between the two accessors of a pair.
     */
    Marker62 getLoader();

    SyncProvider getSync();

    Marker9 getAuth();

    Callback8 getFactory();

    EmptyContract getRequests();

    SkipIntervalsProvider getSettings();

    LoggerProvider getScope();

    Analytics getClock();

    ConfigProvider2 getNetwork();

    Marker62 getCache();

    CoroutineScope getCoroutineScope();

    PlatformBridge getConfig();

    Marker9 getSession();

    CurrentDateTime getCurrentDateTime();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    AdConfigSource getEvents();

    MarkerInterface getState();

    SettingsProvider2 getHttp();

    OfferwallManager getTimer();

    BillingProvider getBilling();

    AdRevenueProvider getAds();

    EventTrackerProvider getEventTracker();

    RegistryProvider getRegistry();
}
