/*
 * Declares the app-wide service graph as abstract getters, one for each dependency, covering ads
 * and mediation, consent, analytics, storage and database, notifications, localization, scheduling
 * and platform services. The interface has no default methods, so an implementation must supply
 * every getter. It holds no state and needs no call order.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface AppComponent2 {
    public abstract AdSession getAdSession();

    public abstract AdRepository getAdRepository();

    public abstract CacheManager getCache();

    public abstract UserStore getUserStore();

    public abstract NotificationScheduler getNotificationScheduler();

    /**
     * Returns an AnalyticsService, which is a different type from the Analytics that
     * getEventsTracker returns.
     */
    public abstract AnalyticsService getAnalytics();

    public abstract LifecycleTracker getLifecycle();

    public abstract HttpClient getHttpClient();

    public abstract ConsentManager getConsentManager();

    public abstract LocalizationManager getLocalization();

    public abstract Mediator getMediator();

    public abstract ConsentStore getConsentStore();

    public abstract PurchaseStore getPurchaseStore();

    public abstract TrackerFactory getTrackerFactory();

    public abstract RemoteConfigStore getRemoteConfig();

    public abstract WorkerFactory getWorkerFactory();

    public abstract PlayerIdProvider getPlayerIdProvider();

    public abstract NotificationCenter getNotificationCenter();

    public abstract ConsentProvider getConsentProvider();

    public abstract AdCallbacks getAdCallbacks();

    public abstract TierManager getTierManager();

    public abstract PermissionManager getPermissions();

    public abstract LanguageManager getLanguageManager();

    /**
     * Returns a LoggerProvider, the same logger type that the other component interfaces in this
     * package expose.
     */
    public abstract LoggerProvider getLogger();

    public abstract Analytics getEventsTracker();

    public abstract FileStorage getFileStorage();

    public abstract AdLoaderRegistry getAdLoaders();

    /**
     * Has the same name and ConfigProvider2 type as SdkDependencies.getSettings, so one object can
     * serve both.
     */
    public abstract ConfigProvider2 getSettings();

    public abstract AdState getAdState();

    public abstract BiddingService getBidding();

    public abstract SegmentProvider getSegmentProvider();

    /**
     * Returns PlatformBridge, as the getDispatchers of DispatcherProvider2, ServiceComponent2 and
     * StorageComponent also do.
     */
    public abstract PlatformBridge getDispatchers();

    public abstract TemplateManager getTemplates();

    public abstract DeepLinkHandler getDeepLinkHandler();

    public abstract MediationManager getMediation();

    /**
     * The getters from here down to the time differ return types from pellevan.shared: app info,
     * date-time, duration and time differ, with coroutine contexts in between.
     */
    public abstract AppInfo getAppInfo();

    public abstract CoroutineContexts2 getCoroutineContexts();

    public abstract CurrentDateTime getCurrentDateTime();

    public abstract CurrentDuration getCurrentDuration();

    public abstract TimeDiffer getTimeDiffer();

    /**
     * User id and player id come from separate getters with separate types.
     */
    public abstract UserIdProvider getUserIdProvider();

    public abstract AppLifecycle getAppLifecycle();

    /**
     * Returns Analytics2, the type that TrackingContext.getBillingClient also returns.
     */
    public abstract Analytics2 getBillingClient();

    public abstract StateStore getStateStore();

    public abstract MessageBus getMessageBus();

    public abstract Profile getProfile();

    public abstract IdStore getIdStore();

    public abstract JsonCodec getJsonCodec();

    public abstract Scheduler getScheduler();

    public abstract AppDatabase getDatabase();

    public abstract AdvertisingIdProvider getAdvertisingId();

    public abstract RetryPolicy getRetryPolicy();

    public abstract OfferwallManager getOfferwallManager();

    public abstract PrefetchAdController getPrefetchAdController();

    public abstract RequestBuilder getRequestBuilder();

    public abstract FeatureFlags getFeatureFlags();

    public abstract PowerTracker getPowerTracker();

    /**
     * Typed as ExtraComponent, which declares no members, so nothing can be called on the result
     * without a cast.
     */
    public abstract ExtraComponent getNotificationStore();

    public abstract AdCache getAdCache();

    public abstract Environment getEnvironment();
}
