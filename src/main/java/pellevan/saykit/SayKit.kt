/*
 * Exposes the SDK to game code as static calls covering startup, remote config, localization,
 * consent, identity, notifications, billing, ads, analytics, crash reporting and support pages.
 * Each call reaches a service through the AppServices locator, often casting it to its
 * implementation class to read internal state directly. Work that need not finish before returning
 * is launched on coroutineScopeLogic. Suspend calls switch to the main context, and most add
 * NonCancellable. attachActivity must run first because it calls AppServices.init with the
 * application. Many queries answer false or -1 until initState is Done or the ad manager reports
 * itself initialized.
 */
package pellevan.saykit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.LifecycleOwner
import com.facebook.FacebookSdk
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Locale
import java.util.UUID
import kotlin.time.Duration
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.internal.AdManagerImpl
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.AdsPlaceDisabled
import pellevan.saykit.internal.AdvertisingIdImpl
import pellevan.saykit.internal.AppLoadedImpl
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.AppVersionWithSegmentImpl
import pellevan.saykit.internal.AttributionManagerHolder
import pellevan.saykit.internal.BannerLayoutImpl
import pellevan.saykit.internal.BannerManagerImpl
import pellevan.saykit.internal.BillingManagerImpl
import pellevan.saykit.internal.BillingRequestHandlerImpl
import pellevan.saykit.internal.ChunkTrackerImpl
import pellevan.saykit.internal.ClickTracker
import pellevan.saykit.internal.ConsentManagerImpl
import pellevan.saykit.internal.ConsentStateImpl
import pellevan.saykit.internal.CoroutineContextsImpl
import pellevan.saykit.billing.DeepLinkData
import pellevan.saykit.internal.DeepLinkHandlerImpl
import pellevan.saykit.internal.DeviceIdImpl
import pellevan.saykit.internal.DeviceInfoImpl
import pellevan.saykit.internal.EconomyTrackerImpl
import pellevan.saykit.billing.EventLogger
import pellevan.saykit.internal.FacebookLogger
import pellevan.saykit.internal.FirebaseAnalyticsServiceImpl
import pellevan.saykit.internal.FlagHelper
import pellevan.saykit.internal.FullscreenAdManagerImpl
import pellevan.saykit.internal.GameContextProviderImpl
import pellevan.saykit.internal.InPlayAdManagerImpl
import pellevan.saykit.internal.InPlayAdState
import pellevan.saykit.internal.InitializerImpl
import pellevan.saykit.internal.InterstitialLostTrackerImpl
import pellevan.saykit.internal.JsonHelper
import pellevan.saykit.internal.JsonSerializerImpl
import pellevan.saykit.internal.LanguageManagerImpl
import pellevan.saykit.internal.LevelTimerImpl
import pellevan.saykit.internal.LocalizationManagerImpl
import pellevan.saykit.internal.LoggerImpl
import pellevan.saykit.internal.MemoryInfoImpl
import pellevan.saykit.internal.NotificationTokenHolder
import pellevan.saykit.internal.OfferwallManagerImpl
import pellevan.saykit.internal.PlayerPrefs
import pellevan.saykit.internal.PlayingTimerImpl
import pellevan.saykit.internal.PowerTrackerImpl
import pellevan.saykit.internal.PremiumManagerImpl
import pellevan.saykit.internal.PrivacyPolicyImpl
import pellevan.saykit.internal.ProviderImpl
import pellevan.saykit.internal.RateAppHolderImpl
import pellevan.saykit.internal.RateAppRequests
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.internal.RewardedNotLoaded
import pellevan.saykit.internal.RewardedReady
import pellevan.saykit.billing.SayPayBrowserResult
import pellevan.saykit.internal.SdkInfoImpl
import pellevan.saykit.internal.SessionHolderImpl
import pellevan.saykit.internal.ShortcutSupportOpenerImpl
import pellevan.saykit.internal.StatusHolderImpl
import pellevan.saykit.internal.StorageImpl
import pellevan.saykit.internal.SupportPageOpenerImpl
import pellevan.saykit.internal.SystemLanguageImpl
import pellevan.saykit.internal.TutorialState
import pellevan.saykit.billing.UriQueryParser
import pellevan.saykit.internal.WebShopLogin
import pellevan.saykit.internal.WebShopPurchase
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.shared.util.initSharedModule
import pellevan.shared.util.isEmpty
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank
import kotlin.jvm.JvmStatic

object SayKit {

    /**
     * Runs once, the first time any member of SayKit is touched from Kotlin or Java, so the
     * locator exists before any getter below reads from it.
     */
    init {
        // loads the service locator before the rest of SayKit
        AppServices
    }

    /**
     * Holds a no-op callback by default rather than null. openSupportPage and the shortcut branch
     * of handleActivityIntent read it when they run, so a replacement only affects requests made
     * after it is set.
     */
    var supportPageOpenedCallback: SayKitSupportCallback? = SayKitSupportCallback { }

    /**
     * Each of these private properties is a getter with no backing field. Every use reads
     * AppServices again instead of caching, so whatever instance the locator holds at that moment
     * is the one used.
     */
    private val adManager get() = AppServices.adManager
    private val advertisingId get() = AppServices.advertisingId
    private val appInfo get() = AppServices.appInfo
    private val appVersionWithSegment get() = AppServices.appVersionWithSegment
    private val billingManager get() = AppServices.billingManager
    private val billingRequestHandler get() = AppServices.billingRequestHandler
    private val billingTracker get() = AppServices.billingTracker
    private val consentManager get() = AppServices.consentManager
    private val coroutineContexts get() = AppServices.coroutineContexts
    private val coroutineScopeLogic get() = AppServices.coroutineScopeLogic
    private val deepLinkHandler get() = AppServices.deepLinkHandler
    private val deviceId get() = AppServices.deviceId
    private val deviceInfo get() = AppServices.deviceInfo
    private val experimentDeviceId get() = AppServices.experimentDeviceId
    private val firebaseUID get() = AppServices.firebaseUID
    private val googlePlaySubscriptions get() = AppServices.googlePlaySubscriptions
    private val initializer get() = AppServices.initializer
    private val languageManager get() = AppServices.languageManager
    private val liveRequestsManager get() = AppServices.liveRequestsManager
    private val localConfig get() = AppServices.localConfig
    private val memoryTracker get() = AppServices.memoryTracker
    private val notificationCenter get() = AppServices.notificationCenter
    private val offerwallManager get() = AppServices.offerwallManager
    private val playerId get() = AppServices.playerId
    private val powerTracker get() = AppServices.powerTracker
    private val premiumManager get() = AppServices.premiumManager
    private val remoteConfigManager get() = AppServices.remoteConfigManager
    private val sayCatalogueManager get() = AppServices.sayCatalogueManager
    private val sdkInfo get() = AppServices.sdkInfo
    private val storage get() = AppServices.storage
    private val userId get() = AppServices.userId

    /**
     * The type bounds accept only an Activity that is also a LifecycleOwner and an
     * ActivityResultRegistryOwner, such as an androidx ComponentActivity. A null argument throws
     * IllegalArgumentException before any service is touched.
     */
    @JvmStatic
    fun <T> attachActivity(activity : T?)
            where T: Activity, T: LifecycleOwner, T: ActivityResultRegistryOwner {
        if (activity == null) throw IllegalArgumentException("activity is null")
        // AppServices.init gets the application, not the activity, and must run before
        // statusHolder is read on the next line, because the status holder comes from the locator.
        AppServices.init(activity.application)
        (AppServices.statusHolder as StatusHolderImpl).attach(activity)
    }

    // region Initialization
    @JvmStatic
    fun initSharedModule(activity: Activity?) {
        // A null activity fails fast with IllegalArgumentException. Otherwise the call goes to the
        // shared-module extension function on the activity, on the caller's thread.
        if (activity == null) throw IllegalArgumentException("activity is null")
        activity.initSharedModule()
    }

    /**
     * Returns as soon as the coroutine is launched, so initialization is still running when the
     * call returns. Watch initState or the callback set through
     * Callbacks.setInitStateChangedCallback for progress. A null config throws right away;
     * environmentParams and rawConfigJson are passed through unchanged, null included.
     */
    @JvmStatic
    fun initIfNeeded(config: SayKitConfig?, environmentParams: String? = null, rawConfigJson: String? = null) {
        if (config == null) throw IllegalArgumentException("config is null")
        coroutineScopeLogic.launch {
            initializer.initIfNeeded(config, environmentParams, rawConfigJson)
        }

    }

    /**
     * Read fresh from InitializerImpl on each access. Several calls below compare it to
     * SayKitInitState.Done to decide whether to do anything.
     */
    val initState: SayKitInitState
        @JvmStatic
        get() = (initializer as InitializerImpl).state

    /**
     * Throttles updates with a shared timestamp in whole seconds. It returns true only when a new
     * update was launched, not when the update succeeded.
     */
    @JvmStatic
    fun requestRemoteConfigUpdate(): Boolean {
        // loads the remote config service
        remoteConfigManager
        val now = AppServices.currentDuration.value.inWholeSeconds.toInt()
        // Example: if the last request was at second 100, a call at 115 gives 15, which is at most
        // 15, so it returns false. A call at 116 goes ahead.
        if (now - RemoteConfigManager.lastRequestTime <= 15) return false

        // The timestamp is stored before the coroutine starts, so the 15-second window counts from
        // when the request was issued, not from when the update finishes.
        RemoteConfigManager.lastRequestTime = AppServices.currentDuration.value.inWholeSeconds.toInt()
        coroutineScopeLogic.launch {
            RemoteConfigManager.requestUpdate()
        }
        return true
    }

    /**
     * Reads the current app version name for each call, so the path is derived from the version at
     * the moment of the call.
     */
    val remoteConfigPath: String
        @JvmStatic
        get() {
            remoteConfigManager
            return RemoteConfigManager.configFile(
                (AppServices.provider as ProviderImpl).context,
                AppServices.appInfo.version.name).absolutePath
        }

    /**
     * Returns -1 until initialization is Done, so callers can tell "no config yet" apart from a
     * real timestamp. After that it returns the runtime timestamp of whatever config
     * RemoteConfigManager currently holds.
     */
    @JvmStatic
    fun getRequestConfigTimestamp(): Int {
        if (initState != SayKitInitState.Done) return -1
        remoteConfigManager
        return RemoteConfigManager.config.runtime.timestamp
    }

    /**
     * Returns the game settings string of the config loaded at the time of the call, with no
     * init-state check, unlike getRequestConfigTimestamp.
     */
    val gameSettingsJson: String
        @JvmStatic
        get() {
            remoteConfigManager
            return RemoteConfigManager.config.gameSettingsJson
        }
    // endregion

    // region Assets
    @JvmStatic
    fun getLocalization(key : String?, val1: String? = null, val2: String? = null, val3: String? = null, val4: String? = null, val5: String? = null): SayKitLocalization {
        // A null key becomes an empty string through orEmpty. The five optional values are
        // forwarded unchanged, null included, to findLocalization.
        return (AppServices.localizationManager as LocalizationManagerImpl).findLocalization(key.orEmpty, val1, val2, val3, val4, val5)
    }

    @JvmStatic
    fun hasLocalization(key : String?): Boolean {
        val localizations = (AppServices.localizationManager as LocalizationManagerImpl).localizations
        val lookupKey = key.orEmpty
        // Null entries in the localization list are skipped. A key counts as present if any loaded
        // set has it in translations, whatever its value. A null key is looked up as the empty
        // string.
        return localizations.any { it != null && it.translations.containsKey(lookupKey) }
    }

    /** Возвращает флоу всех примененных наборов локализаций **/
    @JvmStatic
    val localizationPaths: Flow<Set<String>>
        get() = (AppServices.localizationManager as LocalizationManagerImpl).localizationFlow

    /**
     * Returns the file names known to the localization manager at the moment of the call.
     */
    val prioritizedLanguages: Set<String>
        @JvmStatic
        get() = (AppServices.localizationManager as LocalizationManagerImpl).fileNames
    // endregion

    // region Consent
    @JvmStatic
    fun getGdprStatus(): Boolean {
        // True only when init is Done, consent was given, and the consent timestamp is not older
        // than the config's gdprTimestamp. Example: with gdprTimestamp 200, consent stored at 150
        // gives false because the policy is newer; consent at 250 gives true. The && stops before
        // the consent manager is touched when init is not Done.
        return (initState == SayKitInitState.Done) && (consentManager as ConsentManagerImpl).let {
            (it.dependencies.consentState as ConsentStateImpl).consentGiven &&
                (it.consentConfig().gdprTimestamp <= (it.dependencies.consentState as ConsentStateImpl).consentTimestamp)
        }
    }

    @JvmStatic
    fun isGdprApplicable(): Boolean {
        // Applicable only when init is Done, the remote config has loaded, the consent config is
        // published, and its gdprTimestamp is above zero. A gdprTimestamp of 0 means not
        // applicable even when published.
        return (initState == SayKitInitState.Done) && (consentManager as ConsentManagerImpl).let {
            // The remoteConfigService read discards its value. It only makes the dependency
            // resolve before RemoteConfigManager's shared configLoaded flag is read.
            it.dependencies.remoteConfigService
            RemoteConfigManager.configLoaded && it.consentConfig().published && (it.consentConfig().gdprTimestamp > 0)
        }
    }

    @JvmStatic
    fun revokeGdprConsent() {
        // Before init is Done the call is ignored and nothing is queued. After that, revocation
        // runs asynchronously, so getGdprStatus may still return true right after this returns.
        if (initState == SayKitInitState.Done) {
            coroutineScopeLogic.launch {
                consentManager.revokeConsent()
            }
        }
    }
    // endregion

    // region Identification
    @JvmStatic
    fun setPlayerId(value: String?) {
        // Launched asynchronously and returns at once. The value, null included, reaches
        // playerId.set later, so a read straight after this call may still see the old id.
        coroutineScopeLogic.launch {
            playerId.set(value)
        }
    }

    @JvmStatic
    fun setFirebaseUID(value: String?) {
        // Same asynchronous pattern as setPlayerId; null is forwarded as is.
        coroutineScopeLogic.launch {
            firebaseUID.set(value)
        }
    }
    // endregion

    // region Notifications

    val notificationToken : String
        /**
         * Returns an empty string, not null, while no token is held. Reading it never triggers a
         * request; use requestNotificationToken for that.
         */
        @JvmStatic
        get() {
            return NotificationTokenHolder.token.orEmpty()
        }

    @JvmStatic
    fun requestNotificationToken() {
        // Returns right away. The token arrives later through NotificationTokenHolder and the
        // callback set with Callbacks.setNotificationTokenReceivedCallback.
        coroutineScopeLogic.launch {
            notificationCenter.requestToken()
        }
    }

    /**
     * Every call here launches on coroutineScopeLogic and returns before the notification center
     * acts. Ids and JSON are forwarded raw, null included, so any checks happen inside the
     * notification center.
     */
    object Notifications {

        @JvmStatic
        @Suppress("Unused")
        fun scheduleNotification(requestJson: String?) {
            coroutineScopeLogic.launch {
                notificationCenter.scheduleNotification(requestJson)
            }
        }

        @JvmStatic
        @Suppress("Unused")
        fun removeScheduledNotification(notificationId: String?) {
            coroutineScopeLogic.launch {
                notificationCenter.removeScheduledNotification(notificationId)
            }
        }

        @JvmStatic
        @Suppress("Unused")
        fun removeAllScheduledNotifications() {
            coroutineScopeLogic.launch {
                notificationCenter.removeAllScheduledNotifications()
            }
        }

        @JvmStatic
        @Suppress("Unused")
        fun removeDeliveredNotification(notificationId: String?) {
            coroutineScopeLogic.launch {
                notificationCenter.removeDeliveredNotification(notificationId)
            }
        }

        @JvmStatic
        @Suppress("Unused")
        fun removeAllDeliveredNotifications() {
            coroutineScopeLogic.launch {
                notificationCenter.removeAllDeliveredNotifications()
            }
        }
    }
    // endregion

    // region Google Play Billing & Premium
    @JvmStatic
    suspend fun enablePremium() {
        // Shorthand for enablePremium(false).
        enablePremium(false)
    }

    @JvmStatic
    suspend fun enablePremium(offerwall: Boolean) {
        // The change runs on the main context and, because of NonCancellable, runs to the end even
        // if the calling coroutine is cancelled mid-call. The caller still suspends until
        // premiumManager returns.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            premiumManager.enablePremium(offerwall)
        }
    }

    /**
     * Shorthand for disablePremium(false).
     */
    suspend fun disablePremium() {
        disablePremium(false)
    }

    @JvmStatic
    suspend fun disablePremium(offerwall: Boolean) {
        // Same main-context, NonCancellable pattern as enablePremium, so a cancelled caller cannot
        // leave the switch half done.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            premiumManager.disablePremium(offerwall)
        }
    }

    /**
     * A StateFlow, so its current value can be read synchronously. showInPlay reads the same flow
     * to refuse in-play ads while premium is on.
     */
    val premiums: StateFlow<Boolean>
        @JvmStatic
        get() = (premiumManager as PremiumManagerImpl).premiums

    /**
     * Most calls cast the handler and wrap their work in handler.request, passing the nullable
     * callback that takes a String result. JSON and string inputs are forwarded unparsed, null
     * included.
     */
    object Purchases {

        @JvmStatic
        fun fetchProducts(productInfosJson: String?, callback: ((String) -> Unit)?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.fetchProducts(productInfosJson)
            }
        }

        @JvmStatic
        fun purchaseProduct(productInfoJson: String?, optionsJson: String?, offer: String?, placement: String?, extra: String?, callback: ((String) -> Unit)?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.purchaseProduct(productInfoJson, optionsJson, offer, placement, extra)
            }
        }

        @JvmStatic
        fun restoreProducts(popupDisplayMode: Int, callback: ((String) -> Unit)?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.restoreProducts(popupDisplayMode)
            }
        }

        @JvmStatic
        fun getPurchasedProducts(callback: ((String) -> Unit)?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.getPurchasedProducts()
            }
        }

        @JvmStatic
        fun acceptProduct(productDetailsJson: String?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            // Unlike the other purchase calls, this one goes through launchRequest and takes no
            // callback, so the caller gets no result for the accept.
            BillingRequestHandlerImpl.launchRequest(handler) {
                handler.acceptProduct(productDetailsJson)
            }
        }

        @JvmStatic
        fun getNonConfirmedProducts(callback: ((String) -> Unit)?) {
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.getNonConfirmedProducts()
            }
        }

        /**
         * Replaces any earlier callback. The callback takes no arguments, so it only signals that
         * a purchase arrived and carries no product data.
         */
        @JvmStatic
        fun setOnNonConfirmedPurchaseReceived(callback: () -> Unit) {
            (billingManager as BillingManagerImpl).nonConfirmedPurchaseCallback = callback
        }

        @JvmStatic
        fun checkInAppProduct(json: String?, callback: ((String) -> Unit)?) {
            // The JSON is trimmed first. A null, empty or whitespace-only string reaches the
            // handler as null.
            val trimmed = json.trimOrNullIfBlank
            val handler = billingRequestHandler as BillingRequestHandlerImpl
            handler.request(callback) {
                handler.checkInAppProduct(trimmed)
            }
        }

        /**
         * Reads vip_expire_at from the runtime section of the currently loaded config. The bare
         * remoteConfigService read above is there only to resolve that dependency before the
         * shared config is read.
         */
        val subscriptionExpirationTimestamp: Int
            @JvmStatic
            get() {
                (billingManager as BillingManagerImpl).dependencies.remoteConfigService
                return RemoteConfigManager.config.runtime.vip_expire_at
            }

        @JvmStatic
        fun openGooglePlaySubscriptionCenter(productId: String?) {
            // Launched asynchronously; productId is passed through even when null.
            coroutineScopeLogic.launch {
                googlePlaySubscriptions.openSubscriptionCenter(productId)
            }
        }

        /**
         * Runs synchronously on the caller's thread, unlike most purchase calls, and both
         * arguments are forwarded unchanged.
         */
        @JvmStatic
        fun showWebShop(externalId: String?, context: String?) {
            (billingRequestHandler as BillingRequestHandlerImpl).showWebShop(externalId, context)
        }

        /**
         * Synchronous like showWebShop; it stores the parameters through the handler without
         * showing anything.
         */
        @JvmStatic
        fun setWebShopParams(externalId: String?, context: String?) {
            (billingRequestHandler as BillingRequestHandlerImpl).setWebShopParams(externalId, context)
        }

        @JvmStatic
        fun trackInAppOffer(place: String?, extra: String?) {
            // Fire-and-forget; place and extra reach the billing tracker untrimmed.
            coroutineScopeLogic.launch {
                billingTracker.trackInAppOffer(place, extra)
            }
        }
    }
    // endregion

    // region Ads
    @JvmStatic
    suspend fun showBanner() {
        // Suspends until the banner call returns on the main context. NonCancellable means a
        // cancelled caller does not abort it.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            adManager.showBanner()
        }
    }

    @JvmStatic
    suspend fun hideBanner() {
        // Same pattern as showBanner.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            adManager.hideBanner()
        }
    }

    /**
     * Does nothing before the ad manager is initialized or when in-play ads are disabled.
     * Otherwise it only sets visible to false; bounds and loaded ads stay as they were.
     */
    @JvmStatic
    fun hideInPlay() {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("hideInPlay")) {
            val inPlay = (manager.dependencies.inPlayAdManager as InPlayAdManagerImpl).dependencies.inPlayAd as InPlayAdState
            if (inPlay.enabled) {
                inPlay.visible.value = false
            }
        }
    }

    /**
     * Before init this returns false. After init it is true whenever the in-play ad list is
     * non-empty; unlike showInPlay, it does not look at premium status or the enabled flag.
     */
    @JvmStatic
    fun isInPlayAvailable(): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("isInPlayAdAvailable")) {
            val inPlay = (manager.dependencies.inPlayAdManager as InPlayAdManagerImpl).dependencies.inPlayAd as InPlayAdState
            return inPlay.ads.value.isNotEmpty()
        }
        return false
    }

    /**
     * Returns true only when all checks pass: manager initialized, premium off, in-play enabled,
     * and new bounds accepted. Only then is visible set to true.
     */
    @JvmStatic
    fun showInPlay(x: Int, y: Int, width: Int, height: Int): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("showInPlay")) {
            val inPlayManager = manager.dependencies.inPlayAdManager as InPlayAdManagerImpl
            if ((inPlayManager.dependencies.premiumManager as PremiumManagerImpl).premiums.value) return false
            val inPlay = inPlayManager.dependencies.inPlayAd as InPlayAdState
            if (!inPlay.enabled) return false
            // The bounds are applied before visibility is switched on, so a shown ad uses the new
            // rectangle. If updateBounds rejects them, visibility is left unchanged and false is
            // returned.
            if (!inPlay.updateBounds(x, y, width, height)) return false
            inPlay.visible.value = true
            return true
        }
        return false
    }

    /**
     * Same as the countdown overload called with Duration.ZERO; false before the ad manager is
     * initialized.
     */
    @JvmStatic
    fun isInterstitialAvailable(place: String?): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("isInterstitialAvailable")) {
            return (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).isInterstitialAvailable(place, Duration.ZERO)
        }
        return false
    }

    /**
     * The countdown is forwarded as is to the fullscreen manager's availability check.
     */
    @JvmStatic
    fun isInterstitialAvailable(place: String?, countdown: Duration): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("isInterstitialAvailable")) {
            return (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).isInterstitialAvailable(place, countdown)
        }
        return false
    }

    /**
     * Beyond answering, this has a side effect: when the rewarded state is RewardedNotLoaded it
     * records an unavailability event. Only RewardedReady returns true. Any other state returns
     * false without tracking.
     */
    @JvmStatic
    fun isRewardedAvailable(place: String?): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("isRewardedAvailable")) {
            val fullscreen = manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl
            val state = fullscreen.rewardedState(place)
            if (state is RewardedNotLoaded) {
                // The name used for tracking is normalized. Null gives "ad_rewarded_null", "  "
                // gives "ad_rewarded_empty", and " shop " gives "shop".
                val placeName = if (place == null) {
                    "ad_rewarded_null"
                } else {
                    val trimmed = place.trim()
                    if (trimmed.isEmpty) "ad_rewarded_empty" else trimmed
                }
                fullscreen.trackUnavailable(AdType.Rewarded, placeName)
            }
            return state is RewardedReady
        }
        return false
    }

    /**
     * Checks the placement's configuration, not whether an ad is loaded. The place name is
     * normalized the same way as in isRewardedAvailable before the lookup.
     */
    @JvmStatic
    fun isRewardedPlacementAvailable(place: String?): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("isRewardedPlacementAvailable")) {
            (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).dependencies.remoteConfigService
            val config = RemoteConfigManager.config
            val placeName = if (place == null) {
                "ad_rewarded_null"
            } else {
                val trimmed = place.trim()
                if (trimmed.isEmpty) "ad_rewarded_empty" else trimmed
            }
            val adsPlace = config.findAdsPlace(placeName)
            // A placement missing from the config counts as available. findAdsPlace returns null,
            // the safe call gives null, and null !is AdsPlaceDisabled is true. Only an explicit
            // disabled status returns false.
            return adsPlace?.status !is AdsPlaceDisabled
        }
        return false
    }

    /**
     * Shows with a zero countdown and a false flag. It returns the fullscreen manager's answer, or
     * false when the ad manager is not initialized. closedCallback may be null.
     */
    @JvmStatic
    fun showInterstitial(place: String?, closedCallback: SayKitInterstitialClosedCallback? = null): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("showInterstitial")) {
            return (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).showInterstitial(place, Duration.ZERO, false, closedCallback)
        }
        return false
    }

    /**
     * Same as the overload above but passes the caller's countdown through.
     */
    @JvmStatic
    fun showInterstitial(place: String?, countdown: Duration, closedCallback: SayKitInterstitialClosedCallback? = null): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("showInterstitial")) {
            return (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).showInterstitial(place, countdown, false, closedCallback)
        }
        return false
    }

    // endregion

    val sessionId : String
        /**
         * Calls sessionId() on every read, so the value can change if the session holder starts a
         * new session.
         */
        @JvmStatic
        get() = (AppServices.sessionHolder as SessionHolderImpl).sessionId()

    /**
     * Read-only identifiers. Every getter reads the current service each time; none caches.
     */
    object RuntimeInfo {
        val appVersion : String
            @JvmStatic
            get() = appInfo.version.name

        @JvmStatic
        fun getAdvertisingId(): String = (advertisingId as AdvertisingIdImpl).value

        val deviceId : String
            // Qualified with SayKit. because inside RuntimeInfo a bare deviceId would refer to
            // this property itself and recurse instead of reaching the outer service getter.
            @JvmStatic
            get() = (SayKit.deviceId as DeviceIdImpl).value

        val deviceModel : String
            @JvmStatic
            get() = (deviceInfo as DeviceInfoImpl).model

        val deviceOs : String
            @JvmStatic
            get() = (deviceInfo as DeviceInfoImpl).os

        // Returns the resolved system language, so an overrideLanguage call does not change it.
        // getCurrentLanguage reports the active language instead.
        val language : String
            @JvmStatic
            get() = ((languageManager as LanguageManagerImpl).dependencies.systemLanguage as SystemLanguageImpl).current().resolved.value
    }

    object Version {
        object App {
            /**
             * Returns the version code from appInfo.
             */
            @JvmStatic
            fun getCode(): Int = appInfo.version.code

            object Name {
                /**
                 * The full name comes from AppVersionWithSegmentImpl, whereas getOriginal returns
                 * appInfo's version name unchanged.
                 */
                @JvmStatic
                fun getFull() : String = (appVersionWithSegment as AppVersionWithSegmentImpl).fullName()

                @JvmStatic
                fun getOriginal() : String = appInfo.version.name
            }
        }

        object Sdk {
            /**
             * Reports the SDK's own version, not the app's.
             */
            @JvmStatic
            fun getCode() : Int = (sdkInfo as SdkInfoImpl).sdkVersionCode

            @JvmStatic
            fun getName() : String = (sdkInfo as SdkInfoImpl).sdkVersion
        }
    }

    /**
     * Each setter stores one callback and replaces the previous one, and passing null stores null.
     */
    object Callbacks {
        @JvmStatic
        fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback?) {
            (initializer as InitializerImpl).stateChangedCallback = callback
        }

        @JvmStatic
        fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback?) {
            NotificationTokenHolder.receivedCallback = callback
        }

        @JvmStatic
        fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?) {
            // Resolves the remote config dependency before writing RemoteConfigManager's shared
            // updatedCallback field.
            remoteConfigManager
            RemoteConfigManager.updatedCallback = callback
        }

        @JvmStatic
        fun setOfferwallRewardReceivedCallback(callback: SayKitOfferwallRewardReceivedCallback?) {
            (offerwallManager as OfferwallManagerImpl).rewardReceivedCallback = callback
        }

        @JvmStatic
        fun setDeepLinkReceivedCallback(callback: SayKitDeepLinkReceivedCallback?) {
            (deepLinkHandler as DeepLinkHandlerImpl).receivedCallback = callback
        }
    }

    /**
     * Routes the intent to at most one handler, in this order: notification flag, recognized deep
     * link, any other data URI, then the support-shortcut flag.
     */
    @JvmStatic
    fun handleActivityIntent(intent: Intent, isActivityStarting: Boolean) {
        // Used inside the launched coroutine, so it reports the init state when the notification
        // center runs, not when the intent arrived.
        fun isPending() = initState != SayKitInitState.Done

        val isNotificationIntent = intent.getBooleanExtra("saykit.notification", false)
        val dataUri = intent.data
        // Without a data URI or host the result is null. Only the hosts "saypay" and "webshop" map
        // to deep link data; any other host gives null.
        val deepLinkData: DeepLinkData? = dataUri?.host?.let { host ->
            when (host) {
                "saypay" -> SayPayBrowserResult(UriQueryParser.parse(dataUri))
                "webshop" -> dataUri.getQueryParameter("state")?.let {
                    // A webshop URI whose state is missing or not login/purchase gives null here.
                    // It then falls through to the generic handleUri branch below.
                    when (it) {
                        "login" -> WebShopLogin(UriQueryParser.parse(dataUri))
                        "purchase" -> WebShopPurchase(UriQueryParser.parse(dataUri))
                        else -> null
                    }
                }

                else -> null
            }
        }
        // Checked first, so a notification intent that also carries a data URI goes only to the
        // notification center.
        if (isNotificationIntent) {
            coroutineScopeLogic.launch {
                notificationCenter.handleActivityIntent(isActivityStarting, intent, isPending())
            }
        } else if (deepLinkData != null) {
            (deepLinkHandler as DeepLinkHandlerImpl).handle(dataUri, deepLinkData)
        } else if (dataUri != null) {
            coroutineScopeLogic.launch {
                deepLinkHandler.handleUri(dataUri)
            }
        } else if (intent.getBooleanExtra("saykit.shortcut.support", false)) {
            // Runs on the shortcut opener's own scope, not coroutineScopeLogic. The callback is
            // captured now, so a later change to supportPageOpenedCallback does not affect this
            // request.
            val opener = AppServices.supportServices.shortcutSupportOpener as ShortcutSupportOpenerImpl
            val callback = supportPageOpenedCallback
            opener.dependencies.scope.launch {
                opener.open(callback)
            }
        }
    }

    object Debug {

        @JvmStatic
        fun setLogsEnabled(enabled: Boolean) {
            // Applied asynchronously through the local config.
            coroutineScopeLogic.launch {
                localConfig.setLogsEnabled(enabled)
            }
        }

        /**
         * The level is passed unchecked to storage in a coroutine; it does not take effect before
         * the coroutine runs.
         */
        @JvmStatic
        fun overrideTrackLevel(level: Int) {
            coroutineScopeLogic.launch {
                storage.overrideTrackLevel(level)
            }
        }

        @JvmStatic
        suspend fun showMediationDebugger() {
            // Main context plus NonCancellable, like the other ad calls.
            withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
                adManager.showMediationDebugger()
            }
        }

        @JvmStatic
        fun getThermalState(): String {
            // Read synchronously from the power tracker's current field.
            return (powerTracker as PowerTrackerImpl).thermalState
        }
    }

    // region System
    @JvmStatic
    fun logFirebaseEvent(name: String?, valueToSum: Float = 0f, params: Bundle? = null) {
        // A null name is logged as an empty string. A nonzero valueToSum is put into the bundle
        // under "value", so 2.5 gives value=2.5. Zero adds nothing, so an explicit zero cannot be
        // sent that way. A passed bundle is modified in place.
        val eventName = name.orEmpty
        val bundle = params ?: Bundle()
        if (valueToSum != 0f) {
            bundle.putFloat("value", valueToSum)
        }
        (AppServices.firebaseAnalytics as FirebaseAnalyticsServiceImpl).firebaseAnalytics.logEvent(eventName, bundle)
    }

    @JvmStatic
    fun getFreeMemory(): Int {
        // Returns whatever freeMemory reports.
        return (AppServices.memoryInfo as MemoryInfoImpl).freeMemory()
    }

    @JvmStatic
    fun getTotalMemory(): Int {
        // Dividing by 1024 * 1024 turns 3221225472 into 3072, and any remainder is dropped before
        // toInt.
        val total = (AppServices.memoryInfo as MemoryInfoImpl).dependencies.systemInfo.calculateRam().total / (1024 * 1024)
        return total.toInt()
    }

    val playingTime: Int
        @JvmStatic
        get() {
            val timer = AppServices.playingTimer as PlayingTimerImpl
            // Locks the same timer the level-start trackers lock, so update and read happen
            // together with respect to them.
            val elapsed = synchronized(timer) {
                timer.update()
                timer.elapsed
            }
            // Truncated to whole seconds, so 90.9 seconds of play reads as 90.
            return elapsed.inWholeSeconds.toInt()
        }

    @JvmStatic
    fun trackApplicationLoaded() {
        val appLoaded = AppServices.appLoaded as AppLoadedImpl
        // Milliseconds since loadedTime. The Long goes through toInt when logged, so 1500 ms is
        // sent as 1500 together with the stored launch count.
        val total = appLoaded.timeSource.timeDiffer.getDiff(appLoaded.loadedTime).inWholeMilliseconds
        EventLogger.log(
            name = "app_loaded",
            param1 = total.toInt(),
            param2 = (AppServices.storage as StorageImpl).launchCount,
        )
    }

    @JvmStatic
    fun logFacebookEvent(name: String?, valueToSum: Float = 0f, params: Bundle? = null) {
        // A null name becomes an empty string; value and params go to FacebookLogger unchanged.
        FacebookLogger.logEvent(name.orEmpty, valueToSum, params)
    }

    @JvmStatic
    fun trackAvailableMemory() {
        // Fire-and-forget; the memory tracker decides what to record.
        coroutineScopeLogic.launch {
            memoryTracker.trackAvailableMemory()
        }
    }
    // endregion

    object NonPublic {
        /**
         * Both calls launch on coroutineScopeLogic and return immediately. A show callback fires
         * later, if at all, from the catalogue manager.
         */
        object SayCatalogue {
            @JvmStatic
            fun trackOffer(source: String?) {
                coroutineScopeLogic.launch {
                    sayCatalogueManager.trackOffer(source)
                }
            }

            @JvmStatic
            fun show(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback?) {
                coroutineScopeLogic.launch {
                    sayCatalogueManager.show(placement, params, callback)
                }
            }
        }
    }

    // region Rate App Popup
    val rateAppStatus: Boolean
        /**
         * True once either rate popup method has set the shared shown flag.
         */
        @JvmStatic
        get() = (AppServices.rateAppHolder as RateAppHolderImpl).shown.value

    @JvmStatic
    fun showRateAppPopup(): Boolean {
        (AppServices.rateAppHolder as RateAppHolderImpl).run {
            // Returns false without doing anything once shown is set, so only the first call to
            // either rate popup method gets past this point.
            if (shown.value) return false

            // A bare read resolving the storage dependency before RateAppRequests' shared state is
            // touched.
            dependencies.storage
            // The requested flag and the emission are made under one lock, so code that locks
            // RateAppRequests.lock sees them together.
            synchronized(RateAppRequests.lock) {
                RateAppRequests.requested = true
                RateAppRequests.requests.tryEmit(Unit)
            }
            // Set before the review launches, so a second call made while the review is running
            // already gets false.
            shown.value = true

            dependencies.analytics.track(name = "rate_app")
            dependencies.scope.launch {
                requestReview()
            }
        }
        return true
    }

    /**
     * Shares the shown gate with showRateAppPopup but never calls requestReview. It only records
     * the request and tracks "rate_app" with the given rate, 0 by default, and type "custom".
     */
    @JvmStatic
    fun showCustomRateAppPopup(rate : Int = 0): Boolean {
        (AppServices.rateAppHolder as RateAppHolderImpl).run {
            if (shown.value) return false

            dependencies.storage
            synchronized(RateAppRequests.lock) {
                RateAppRequests.requested = true
                RateAppRequests.requests.tryEmit(Unit)
            }
            shown.value = true

            dependencies.analytics.track(name = "rate_app", param1 = rate, type = "custom")
        }
        return true
    }

    @JvmStatic
    fun overrideLanguage(language: String?): Boolean {
        // A null, empty or blank language returns false without calling the manager. Otherwise the
        // trimmed code is tried, and the manager's own answer is returned.
        val trimmed = language.trimOrNullIfBlank ?: return false
        return (languageManager as LanguageManagerImpl).overrideLanguage(trimmed)
    }
    // endregion

    // region Ads Tracking
    @JvmStatic
    fun getBannerShownFlow(): Flow<SayKitAdShownData> =
        ((adManager as AdManagerImpl).dependencies.bannerManager as BannerManagerImpl).shownFlow

    /**
     * These flow getters, like the one above, hand out the managers' flows directly with no
     * initialization check, so callers can collect them before ads start.
     */
    @JvmStatic
    fun getBannerDisplayedFlow(): Flow<SayKitAdDisplayedData> =
        ((adManager as AdManagerImpl).dependencies.bannerManager as BannerManagerImpl).displayedFlow

    /**
     * Returns -1 before the ad manager is initialized. After that it returns the banner layout's
     * height in pixels.
     */
    @JvmStatic
    fun getBackgroundBannerSize(): Int {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("bannerHeightPx")) {
            return ((manager.dependencies.bannerManager as BannerManagerImpl).dependencies.bannerLayout as BannerLayoutImpl).heightPx()
        }
        return -1
    }

    @JvmStatic
    fun getBannerRevenuePaidFlow(): Flow<SayKitAdRevenuePaidData> =
        ((adManager as AdManagerImpl).dependencies.bannerManager as BannerManagerImpl).revenuePaidFlow

    /**
     * Emits Unit events with no payload; only the timing of an emission carries meaning.
     */
    @JvmStatic
    fun getBannerFirstRenderFlow(): Flow<Unit> =
        ((adManager as AdManagerImpl).dependencies.bannerManager as BannerManagerImpl).firstRenderFlow

    /**
     * The interstitial and rewarded getters below follow the banner pattern but read from the
     * fullscreen manager.
     */
    @JvmStatic
    fun getInterstitialShownFlow(): Flow<SayKitAdShownData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).interstitialShownFlow

    @JvmStatic
    fun getInterstitialDisplayedFlow(): Flow<SayKitAdDisplayedData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).interstitialDisplayedFlow

    @JvmStatic
    fun getInterstitialRevenuePaidFlow(): Flow<SayKitAdRevenuePaidData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).interstitialRevenuePaidFlow

    @JvmStatic
    fun getRewardedShownFlow(): Flow<SayKitAdShownData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).rewardedShownFlow

    @JvmStatic
    fun getRewardedDisplayedFlow(): Flow<SayKitAdDisplayedData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).rewardedDisplayedFlow

    @JvmStatic
    fun getRewardedRevenuePaidFlow(): Flow<SayKitAdRevenuePaidData> =
        ((adManager as AdManagerImpl).dependencies.fullscreenAdManager as FullscreenAdManagerImpl).rewardedRevenuePaidFlow

    /**
     * Forwards a false flag and the optional callback, and returns false when the ad manager is
     * not initialized.
     */
    @JvmStatic
    fun showRewarded(place: String?, closedCallback: SayKitRewardedClosedCallback? = null): Boolean {
        val manager = adManager as AdManagerImpl
        if (manager.isInitialized("showRewarded")) {
            return (manager.dependencies.fullscreenAdManager as FullscreenAdManagerImpl).showRewarded(place, false, closedCallback)
        }
        return false
    }

    /**
     * A null message is logged as an empty string.
     */
    @JvmStatic
    fun logCrashlytics(message: String?) {
        (AppServices.crashlytics as CrashlyticsImpl).firebaseCrashlytics.log(message.orEmpty)
    }

    /**
     * A null key or value is stored as an empty string, not skipped.
     */
    @JvmStatic
    fun setCrashlyticsParam(key: String?, value: String? = null) {
        (AppServices.crashlytics as CrashlyticsImpl).firebaseCrashlytics.setCustomKey(key.orEmpty, value.orEmpty)
    }

    @JvmStatic
    fun logCrashlyticsException(throwable: Throwable?) {
        // Null throwables are dropped quietly; nothing is recorded.
        throwable ?: return
        (AppServices.crashlytics as CrashlyticsImpl).recordException(throwable)
    }

    @JvmStatic
    fun getAttributionData(): SayKitAttributionData {
        // Ready as soon as the holder has any data. Until then the status is InProgress and
        // campaign and creative are empty strings.
        val attributionData = AttributionManagerHolder.attributionData()
        val status = if (attributionData != null) SayKitAttributionStatus.Ready
            else SayKitAttributionStatus.InProgress
        val skAttributionData = SayKitAttributionData(
            status = status,
            campaign = attributionData?.campaign.orEmpty,
            creative = attributionData?.creative.orEmpty,
        )
        // Every call sends an analytics event, so polling this until Ready sends one event per
        // poll. The three fields go as a JSON object string in type.
        AppServices.analytics.track(
            name = "sk_attribution_data",
            type = JsonObject().apply {
                addProperty("status", skAttributionData.status.text)
                addProperty("campaign", skAttributionData.campaign)
                addProperty("creative", skAttributionData.creative)
            }.toString()
        )
        return skAttributionData
    }

    @JvmStatic
    fun isFacebookSdkInitialized(): Boolean {
        // loads the Facebook service
        AppServices.facebook
        // The bare AppServices.facebook read happens first, so the SDK state is checked only after
        // that service has been resolved.
        return FacebookSdk.isInitialized()
    }


    /**
     * Stores the level in storage and PlayerPrefs, records the playing-time start and tracks
     * level_started. It also resets the interstitial-lost tracker and notifies TutorialState.
     * Blank extras and tag become null.
     */
    @JvmStatic
    fun trackLevelStarted(level: Int, score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val levelTimer = chunkTracker.dependencies.levelTimer as LevelTimerImpl
        (levelTimer.dependencies.storage as StorageImpl).level = level
        PlayerPrefs.setInt("SAYKIT_ANALYTIC_LEVEL", level)
        val storage = levelTimer.dependencies.storage as StorageImpl
        val playingTimer = levelTimer.dependencies.playingTimer as PlayingTimerImpl
        // Same lock and update-then-read step as playingTime, so the stored start matches what
        // playingTime would report at that moment.
        val elapsed = synchronized(playingTimer) {
            playingTimer.update()
            playingTimer.elapsed
        }
        storage.levelStartTime = elapsed
        chunkTracker.dependencies.analytics.trackEvent("level_started", param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        val lostTracker = chunkTracker.dependencies.interstitialLostTracker as InterstitialLostTrackerImpl
        (lostTracker.dependencies.logger as LoggerImpl).log("[AdInterstitialLostTracker][levelStarted]")
        // Logged before reset so the log line marks where the interstitial-lost count was cleared.
        lostTracker.reset()
        chunkTracker.dependencies.tutorialTracker
        // The tutorialTracker read resolves that dependency before TutorialState's shared state is
        // changed.
        TutorialState.onLevelStarted()
    }

    /**
     * The duration comes from levelDuration for this level and is sent as whole seconds, so 65.9 s
     * becomes 65. It also completes a chunk with no params or tag and tells TutorialState the
     * level is done.
     */
    @JvmStatic
    fun trackLevelCompleted(level: Int, score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val levelTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelDuration(level)
        chunkTracker.dependencies.analytics.trackEvent("level_completed", param1 = levelTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        // Completing a chunk here keeps chunk tracking in step with level completion without a
        // separate trackChunkCompleted call.
        chunkTracker.completeChunk(null, null)
        chunkTracker.dependencies.tutorialTracker
        TutorialState.onLevelCompleted(level)
    }

    /**
     * Mirrors trackLevelCompleted but ends the chunk as failed and does not notify TutorialState.
     */
    @JvmStatic
    fun trackLevelFailed(level: Int, score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val levelTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelDuration(level)
        chunkTracker.dependencies.analytics.trackEvent("level_failed", param1 = levelTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        chunkTracker.failChunk(null, null)
    }

    /**
     * Records the stage number and start time. The event carries no score, and the
     * interstitial-lost tracker is reset as at level start.
     */
    @JvmStatic
    fun trackLevelStageStarted(number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val levelTimer = chunkTracker.dependencies.levelTimer as LevelTimerImpl
        (levelTimer.dependencies.storage as StorageImpl).levelStageNumber = number
        val storage = levelTimer.dependencies.storage as StorageImpl
        val playingTimer = levelTimer.dependencies.playingTimer as PlayingTimerImpl
        val elapsed = synchronized(playingTimer) {
            playingTimer.update()
            playingTimer.elapsed
        }
        storage.levelStageStartTime = elapsed
        chunkTracker.dependencies.analytics.trackEvent("level_stage_started", param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        val lostTracker = chunkTracker.dependencies.interstitialLostTracker as InterstitialLostTrackerImpl
        (lostTracker.dependencies.logger as LoggerImpl).log("[AdInterstitialLostTracker][levelStageStarted]")
        lostTracker.reset()
    }

    /**
     * Stage duration is looked up by the number argument, so it should match the number given to
     * trackLevelStageStarted.
     */
    @JvmStatic
    fun trackLevelStageCompleted(score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val stageTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelStageDuration(number)
        chunkTracker.dependencies.analytics.trackEvent("level_stage_completed", param1 = stageTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        chunkTracker.completeChunk(null, null)
    }

    /**
     * Same as trackLevelStageCompleted but sends level_stage_failed and fails the chunk.
     */
    @JvmStatic
    fun trackLevelStageFailed(score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val stageTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelStageDuration(number)
        chunkTracker.dependencies.analytics.trackEvent("level_stage_failed", param1 = stageTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        chunkTracker.failChunk(null, null)
    }

    /**
     * Extra segments are keyed by the trimmed tag, which is stored before the start time. A blank
     * tag is stored as null.
     */
    @JvmStatic
    fun trackLevelExtraStarted(number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val levelTimer = chunkTracker.dependencies.levelTimer as LevelTimerImpl
        (levelTimer.dependencies.storage as StorageImpl).levelExtraTag = trimmedTag
        val storage = levelTimer.dependencies.storage as StorageImpl
        val playingTimer = levelTimer.dependencies.playingTimer as PlayingTimerImpl
        val elapsed = synchronized(playingTimer) {
            playingTimer.update()
            playingTimer.elapsed
        }
        storage.levelExtraStartTime = elapsed
        chunkTracker.dependencies.analytics.trackEvent("level_extra_started", param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        val lostTracker = chunkTracker.dependencies.interstitialLostTracker as InterstitialLostTrackerImpl
        (lostTracker.dependencies.logger as LoggerImpl).log("[AdInterstitialLostTracker][levelExtraStarted]")
        lostTracker.reset()
    }

    /**
     * The duration is looked up by the trimmed tag, so the tag should match the one passed to
     * trackLevelExtraStarted.
     */
    @JvmStatic
    fun trackLevelExtraCompleted(score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val extraTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelExtraDuration(trimmedTag)
        chunkTracker.dependencies.analytics.trackEvent("level_extra_completed", param1 = extraTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        chunkTracker.completeChunk(null, null)
    }

    /**
     * Same as trackLevelExtraCompleted but sends level_extra_failed and fails the chunk.
     */
    @JvmStatic
    fun trackLevelExtraFailed(score: Long = 0, number: Int = 0, extra1: String? = null, extra2: String? = null, tag: String? = null) {
        val trimmedExtra1 = extra1.trimOrNullIfBlank
        val trimmedExtra2 = extra2.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val extraTime = (chunkTracker.dependencies.levelTimer as LevelTimerImpl).levelExtraDuration(trimmedTag)
        chunkTracker.dependencies.analytics.trackEvent("level_extra_failed", param1 = extraTime.inWholeSeconds, param2 = score, param3 = number.toLong(), strParam1 = trimmedExtra1, strParam2 = trimmedExtra2, type = trimmedTag)
        chunkTracker.failChunk(null, null)
    }

    @JvmStatic
    fun trackTutorialStep(name: String?, step: String?) {
        // Null name or step becomes an empty string.
        EventLogger.trackTutorialStep(name.orEmpty, step.orEmpty)
    }

    @JvmStatic
    fun trackTutorialCompleted() {
        // Sends tutorial_completed at most once per stored PlayerPrefs flag. It sends only if
        // tutorial tracking is enabled and the flag reads 0, then sets it to 1. A later call finds
        // 1 and does nothing.
        if (TutorialState.enabled) {
            val key = TutorialState.completedKey
            if (PlayerPrefs.getInt(key) == 0) {
                TutorialState.track("tutorial_completed")
                PlayerPrefs.setInt(key, 1)
            }
        }
    }

    /**
     * Name, params and tag are trimmed, and blank ones become null. The number is passed
     * unchanged.
     */
    @JvmStatic
    fun trackChunkStarted(name: String?, number: Int, params: String? = null, tag: String? = null) {
        (AppServices.chunkTracker as ChunkTrackerImpl).startChunk(name.trimOrNullIfBlank, number, params.trimOrNullIfBlank, tag.trimOrNullIfBlank)
    }

    /**
     * Gson serializes the map with an explicit TypeToken so the declared map type is used. A null
     * map gives null JSON, and an empty map gives "{}".
     */
    @JvmStatic
    fun trackChunkStarted(name: String?, number: Int, params: Map<String, Any?>? = null, tag: String? = null) {
        val trimmedName = name.trimOrNullIfBlank
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val json = if (params != null) {
            val serializer = chunkTracker.dependencies.json as JsonSerializerImpl
            serializer.dependencies.gson.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type)
        } else {
            null
        }
        chunkTracker.startChunk(trimmedName, number, json, trimmedTag)
    }

    /**
     * Blank params or tag reach the tracker as null.
     */
    @JvmStatic
    fun trackChunkCompleted(params: String? = null, tag: String? = null) {
        (AppServices.chunkTracker as ChunkTrackerImpl).completeChunk(params.trimOrNullIfBlank, tag.trimOrNullIfBlank)
    }

    /**
     * Same serialization as the map form of trackChunkStarted.
     */
    @JvmStatic
    fun trackChunkCompleted(params: Map<String, Any?>? = null, tag: String? = null) {
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val json = if (params != null) {
            val serializer = chunkTracker.dependencies.json as JsonSerializerImpl
            serializer.dependencies.gson.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type)
        } else {
            null
        }
        chunkTracker.completeChunk(json, trimmedTag)
    }

    /**
     * Same trimming as trackChunkCompleted, ending the chunk as failed.
     */
    @JvmStatic
    fun trackChunkFailed(params: String? = null, tag: String? = null) {
        (AppServices.chunkTracker as ChunkTrackerImpl).failChunk(params.trimOrNullIfBlank, tag.trimOrNullIfBlank)
    }

    /**
     * Serializes like the other map overloads, then fails the chunk.
     */
    @JvmStatic
    fun trackChunkFailed(params: Map<String, Any?>? = null, tag: String? = null) {
        val trimmedTag = tag.trimOrNullIfBlank
        val chunkTracker = AppServices.chunkTracker as ChunkTrackerImpl
        val json = if (params != null) {
            val serializer = chunkTracker.dependencies.json as JsonSerializerImpl
            serializer.dependencies.gson.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type)
        } else {
            null
        }
        chunkTracker.failChunk(json, trimmedTag)
    }

    /**
     * Place and extra are trimmed, and blank ones become null. Amount and total are passed
     * unchanged.
     */
    @JvmStatic
    fun trackHardIncome(amount: Long, total: Long, place: String? = null, extra: String? = null) {
        (AppServices.economyTracker as EconomyTrackerImpl).trackHardIncome(amount, total, place.trimOrNullIfBlank, extra.trimOrNullIfBlank)
    }

    /**
     * Same trimming rules as trackHardIncome.
     */
    @JvmStatic
    fun trackHardOutcome(amount: Long, total: Long, place: String? = null, extra: String? = null) {
        (AppServices.economyTracker as EconomyTrackerImpl).trackHardOutcome(amount, total, place.trimOrNullIfBlank, extra.trimOrNullIfBlank)
    }

    /**
     * Same trimming rules as trackHardIncome.
     */
    @JvmStatic
    fun trackSoftIncome(amount: Long, total: Long, place: String? = null, extra: String? = null) {
        (AppServices.economyTracker as EconomyTrackerImpl).trackSoftIncome(amount, total, place.trimOrNullIfBlank, extra.trimOrNullIfBlank)
    }

    /**
     * Same trimming rules as trackHardIncome.
     */
    @JvmStatic
    fun trackSoftOutcome(amount: Long, total: Long, place: String? = null, extra: String? = null) {
        (AppServices.economyTracker as EconomyTrackerImpl).trackSoftOutcome(amount, total, place.trimOrNullIfBlank, extra.trimOrNullIfBlank)
    }

    @JvmStatic
    fun trackItem(name: String?, ownedItems: Int = 0, itemSourceType: SayKitItemSourceType, params: String? = null) {
        // A null name or params becomes an empty string, and the source type travels as its
        // numeric code in param2. Nothing is trimmed here, unlike the chunk calls.
        EventLogger.log("item", param1 = ownedItems, param2 = itemSourceType.code, strParam1 = name.orEmpty, strParam2 = params.orEmpty)
    }

    @JvmStatic
    fun trackItem(name: String?, ownedItems: Int = 0, itemSourceType: SayKitItemSourceType, params: Map<String, Any?>? = null) {
        val itemName = name.orEmpty
        // A null map gives an empty string, unlike the chunk overloads, where it gives null.
        val json = if (params != null) {
            JsonHelper.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type)
        } else {
            ""
        }
        EventLogger.log("item", param1 = ownedItems, param2 = itemSourceType.code, strParam1 = itemName, strParam2 = json)
    }

    @JvmStatic
    fun trackItemLoss(name: String?, ownedItems: Int = 0, itemSourceType: SayKitItemSourceType, params: String? = null) {
        // Same shape as the string form of trackItem, under the item_loss name.
        EventLogger.log("item_loss", param1 = ownedItems, param2 = itemSourceType.code, strParam1 = name.orEmpty, strParam2 = params.orEmpty)
    }

    @JvmStatic
    fun trackItemLoss(name: String?, ownedItems: Int = 0, itemSourceType: SayKitItemSourceType, params: Map<String, Any?>? = null) {
        val itemName = name.orEmpty
        // Same serialization rules as the map form of trackItem.
        val json = if (params != null) {
            JsonHelper.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type)
        } else {
            ""
        }
        EventLogger.log("item_loss", param1 = ownedItems, param2 = itemSourceType.code, strParam1 = itemName, strParam2 = json)
    }

    @JvmStatic
    fun trackClick(screen: String?, element: String?) {
        // Screen and element go to ClickTracker as is, null included.
        ClickTracker.trackClick(screen, element)
    }

    @JvmStatic
    fun trackScreen(screen: String?) {
        // A null screen is logged as an empty string.
        EventLogger.log("screen", strParam1 = screen.orEmpty)
    }

    @JvmStatic
    fun trackEvent(
        name: String?,
        param1: Long = 0,
        param2: Long = 0,
        param3: Long = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null) {
        // Forwards everything untrimmed, unlike the level and chunk calls; blank extras and tag
        // are sent as given.
        AppServices.analytics.trackEvent(name, param1 = param1, param2 = param2, param3 = param3, strParam1 = extra1, strParam2 = extra2, type = tag)
    }

    @JvmStatic
    fun getCurrentLanguage(): String {
        // Reflects any override set through overrideLanguage, unlike getSystemLanguage.
        return (languageManager as LanguageManagerImpl).currentLanguage.resolved.value
    }

    @JvmStatic
    fun getSystemLanguage(): String {
        // Same expression as RuntimeInfo.language.
        return ((languageManager as LanguageManagerImpl).dependencies.systemLanguage as SystemLanguageImpl).current().resolved.value
    }

    @JvmStatic
    fun getPrivacyPolicyLink(): String {
        val privacyPolicy = AppServices.privacyPolicy as PrivacyPolicyImpl
        // Locale.CHINA.language is "zh", so any current language with code "zh" gets the cn path.
        if ((privacyPolicy.dependencies.languageManager as LanguageManagerImpl).currentLanguage.code == Locale.CHINA.language) {
            return HttpUrl.Builder().scheme("https").host("publisher.example").addPathSegment("privacy-policy-cn").build()
                .toString()
        }
        // Both links are built with HttpUrl.Builder using the https scheme; only the last path
        // segment differs.
        return HttpUrl.Builder().scheme("https").host("publisher.example").addPathSegment("privacy-policy").build()
            .toString()
    }

    @JvmStatic
    suspend fun showOfferwall(placement: String?) {
        // Unlike the premium and ad calls, this context has no NonCancellable, so cancelling the
        // caller can also cancel the show.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value) {
            offerwallManager.show(placement)
        }
    }

    @JvmStatic
    suspend fun showOfferwall(placement: String?, noAds: Boolean) {
        // Same as the single-argument overload, with the noAds flag forwarded.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value) {
            offerwallManager.show(placement, noAds)
        }
    }

    @JvmStatic
    fun getStartInterstitialTimeout(): Int {
        remoteConfigManager
        // Read from the loaded config's runtime section with no init-state check.
        return RemoteConfigManager.config.runtime.interstitial_start_timeout
    }

    @JvmStatic
    fun setFirebaseUserProperty(key: String?, value: String? = null) {
        (AppServices.firebaseAnalytics as FirebaseAnalyticsServiceImpl).firebaseAnalytics.setUserProperty(key.orEmpty, value.orEmpty)
    }

    @JvmStatic
    suspend fun trackInterstitialOffer(place: String?, extra: String? = null) {
        // Main context plus NonCancellable, so tracking finishes even if the caller is cancelled.
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            adManager.trackInterstitialOffer(place, extra)
        }
    }

    @JvmStatic
    fun setGameContext(context: String?) {
        // Null is ignored; empty or blank strings are still passed on.
        if (context == null) return
        (AppServices.gameContextProvider as GameContextProviderImpl).setContext(context)
    }

    @JvmStatic
    suspend fun trackRewardedOffer(place: String?, extra: String? = null, limitEnabled : Int? = null) {
        // With no limitEnabled given, the limit is on. Otherwise FlagHelper turns the integer into
        // the flag.
        val isLimitEnabled = limitEnabled?.let { FlagHelper.toBoolean(it) } ?: true
        withContext((coroutineContexts as CoroutineContextsImpl).mainContext.value.plus(NonCancellable)) {
            adManager.trackRewardedOffer(place, extra, isLimitEnabled)
        }
    }

    /**
     * Returns a new random UUID string at once. The same id is handed to the opener, so the caller
     * can match it against the callback that comes later.
     */
    @JvmStatic
    fun openSupportPage(extra: String? = null): String {
        val opener = AppServices.supportPageOpener as SupportPageOpenerImpl
        val callback = supportPageOpenedCallback
        // A bare read that resolves the id generator dependency; the id itself comes from
        // UUID.randomUUID.
        opener.dependencies.idGenerator
        val requestId = UUID.randomUUID().toString()
        opener.dependencies.scope.launch {
            opener.open(callback, requestId, extra)
        }
        return requestId
    }

    @JvmStatic
    fun requestLiveServer(name: String, json: String?, callback: SayKitRequestLiveServerCallback?) {
        // The name is non-null, json and callback may be null; the call is launched
        // asynchronously.
        coroutineScopeLogic.launch {
            liveRequestsManager.request(name, json, callback)
        }
    }

    @JvmStatic
    fun requestConfigMigration(sourceVersion : String?) {
        // The source version is forwarded, null included, to the remote config manager in a
        // coroutine.
        coroutineScopeLogic.launch {
            remoteConfigManager.requestConfigMigration(sourceVersion)
        }
    }

    @JvmStatic
    fun setExperimentDeviceId(value : String?) {
        // Set asynchronously, like setPlayerId; null is forwarded as is.
        coroutineScopeLogic.launch {
            experimentDeviceId.set(value)
        }
    }
}
