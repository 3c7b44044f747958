/*
 * Holds one mutable snapshot of configuration values as private fields with defaults, and exposes
 * them through plain getters and setters. A few getters derive a boolean from a raw int field:
 * getDebugMode, getGoogleConsentEnabled and getShowAppUpdatePopup go through FlagHelper.isEnabled,
 * while getPublished compares status to 1. Callers fill an instance through the setters and read
 * it back through the getters. Clone makes a copy field by field, so later setter calls on one
 * object do not change the other's primitive or String values. There is no synchronization and no
 * validation, and every setter stores exactly what it is given.
 */
package pellevan.saykit.billing;

import java.util.List;
import java.util.Map;

import pellevan.saykit.internal.FlagHelper;

/**
 * Declared final, so it cannot be subclassed, and it declares no constructor. Every instance,
 * including the one Clone builds, therefore starts from the field initializers at the bottom of
 * the class, and from Java's 0 or null defaults where a field has no initializer.
 */
public final class RemoteSettings {
    /**
     * Reads the same debug field that getDebug returns as a raw int. This view goes through
     * FlagHelper.isEnabled, so both getters always depend on one stored value.
     */
    public final boolean getDebugMode() {
        return FlagHelper.isEnabled(this.debug);
    }

    /**
     * Turns consent_ui_admob into a boolean through FlagHelper.isEnabled, the same helper
     * getDebugMode uses. The raw int stays available from getConsent_ui_admob. The field has no
     * initializer, so on a fresh instance the helper receives 0.
     */
    public final boolean getGoogleConsentEnabled() {
        return FlagHelper.isEnabled(this.consent_ui_admob);
    }

    /**
     * Returns gdpr_applicable, the same field getGdpr_applicable returns. No separate field sits
     * behind this getter, so setGdpr_applicable changes what both getters report.
     */
    public final int getGdprTimestamp() {
        return this.gdpr_applicable;
    }

    /**
     * Uses an exact comparison rather than FlagHelper. A status of 1 gives true, and 0, 2 or -1
     * all give false. status starts at 1, so a new instance reports true until setStatus stores
     * another value.
     */
    public final boolean getPublished() {
        return this.status == 1;
    }

    /**
     * Same pattern as getGoogleConsentEnabled, applied to show_app_update_popup. That field has no
     * initializer and starts at 0, and getShow_app_update_popup returns the raw int.
     */
    public final boolean getShowAppUpdatePopup() {
        return FlagHelper.isEnabled(this.show_app_update_popup);
    }

    /**
     * Returns the stored map reference itself, not a copy. It is null until setAnalytic_log_filter
     * is called, so callers must handle null. Changes made through the returned map are visible to
     * this object and to every Clone that shares the map.
     */
    public final Map<String, Integer> getAnalytic_log_filter() {
        return this.analytic_log_filter;
    }

    public final int getAnalytic_log_level() {
        return this.analytic_log_level;
    }

    /**
     * analytics_batch_delay is a float with default 0.5f, while analytics_timer_interval is a
     * double with default 5.0. Each getter and setter keeps its own type, and neither value is
     * converted here.
     */
    public final float getAnalytics_batch_delay() {
        return this.analytics_batch_delay;
    }

    public final int getAnalytics_batch_max_kbytes() {
        return this.analytics_batch_max_kbytes;
    }

    public final int getAnalytics_batch_size() {
        return this.analytics_batch_size;
    }

    public final int getAnalytics_events_trigger_count() {
        return this.analytics_events_trigger_count;
    }

    public final double getAnalytics_timer_interval() {
        return this.analytics_timer_interval;
    }

    /**
     * Defaults to an empty string rather than null, as do hash, country, ip, saypay_env and
     * webshop_env. A fresh instance never returns null here; null appears only after an explicit
     * setApplied_experiments(null).
     */
    public final String getApplied_experiments() {
        return this.applied_experiments;
    }

    public final int getBanner_background_work_disabled() {
        return this.banner_background_work_disabled;
    }

    public final int getBanner_debug() {
        return this.banner_debug;
    }

    public final int getBanner_imp_cd() {
        return this.banner_imp_cd;
    }

    public final int getBanner_imp_cd_id() {
        return this.banner_imp_cd_id;
    }

    public final int getBanner_paid_enabled() {
        return this.banner_paid_enabled;
    }

    public final int getConsent_request_timeout() {
        return this.consent_request_timeout;
    }

    public final int getConsent_ui_admob() {
        return this.consent_ui_admob;
    }

    public final int getContext_menu_enabled() {
        return this.context_menu_enabled;
    }

    public final int getEnvironment_tracker_enabled() {
        return this.environment_tracker_enabled;
    }

    public final int getGusar_enabled() {
        return this.gusar_enabled;
    }

    public final int getSay_pay() {
        return this.say_pay;
    }

    public final int getSaypay_status_check() {
        return this.saypay_status_check;
    }

    public final int getSk_lazy_mediation() {
        return this.sk_lazy_mediation;
    }

    public final int getStrict_verification_enabled() {
        return this.strict_verification_enabled;
    }

    public final int getTrack_ad_browsed_enabled() {
        return this.track_ad_browsed_enabled;
    }

    public final int getTrack_ad_click_window_ms() {
        return this.track_ad_click_window_ms;
    }

    public final int getTrack_ad_max_active_sec() {
        return this.track_ad_max_active_sec;
    }

    public final int getTrack_ad_relaunch_time() {
        return this.track_ad_relaunch_time;
    }

    /**
     * Raw int behind getDebugMode. Calling setDebug changes what both getters return.
     */
    public final int getDebug() {
        return this.debug;
    }

    public final int getDebug_mediation() {
        return this.debug_mediation;
    }

    /**
     * Starts as an empty string, so a fresh instance returns "" here rather than null.
     */
    public final String getCountry() {
        return this.country;
    }

    public final String getHash() {
        return this.hash;
    }

    public final String getIp() {
        return this.ip;
    }

    public final int getSegment() {
        return this.segment;
    }

    /**
     * Has no initializer, so it reads 0 until setTimestamp stores a value. It is a plain int and
     * is independent of the gdpr_applicable field that getGdprTimestamp returns.
     */
    public final int getTimestamp() {
        return this.timestamp;
    }

    public final int getAds_free_memory_count() {
        return this.ads_free_memory_count;
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Has no initializer, so it reads 0 until setDebug_8 is called.
     */
    public final int getDebug_8() {
        return this.debug_8;
    }

    /**
     * Builds the copy through the implicit constructor and then overwrites every field with this
     * instance's value, so the copy's initializer values never survive. For example, a source with
     * status 0 and debug 1 yields a copy with status 0 and debug 1, although a new instance would
     * have status 1 and debug 0. A field added to the class must also be assigned here. Otherwise
     * the copy silently keeps that field's initializer instead of the source value.
     */
    public final RemoteSettings Clone() {
        // The fresh object briefly holds the default values, and each line below replaces one of
        // them.
        var settingsCopy = new RemoteSettings();
        settingsCopy.status = status;
        settingsCopy.debug = debug;
        settingsCopy.debug_mediation = debug_mediation;
        settingsCopy.segment = segment;
        settingsCopy.timestamp = timestamp;
        settingsCopy.country = country;
        settingsCopy.hash = hash;
        settingsCopy.ip = ip;
        settingsCopy.gdpr_applicable = gdpr_applicable;
        settingsCopy.consent_ui_admob = consent_ui_admob;
        settingsCopy.request_config_timeout = request_config_timeout;
        settingsCopy.fps_tag_min_rate = fps_tag_min_rate;
        settingsCopy.fps_tag_min_spikes = fps_tag_min_spikes;
        settingsCopy.fps_tag_enabled = fps_tag_enabled;
        settingsCopy.disable_cv_manager = disable_cv_manager;
        settingsCopy.disable_imp_manager = disable_imp_manager;
        settingsCopy.disable_fb_purchase_manager = disable_fb_purchase_manager;
        settingsCopy.disable_settings_ping_events = disable_settings_ping_events;
        settingsCopy.disable_firebase_ad_impression = disable_firebase_ad_impression;
        settingsCopy.disable_clean_configs_manager = disable_clean_configs_manager;
        settingsCopy.fb_purchase_ads_revenue = fb_purchase_ads_revenue;
        settingsCopy.fb_purchase_ads_revenue_session = fb_purchase_ads_revenue_session;
        settingsCopy.fb_purchase_iap_revenue = fb_purchase_iap_revenue;
        settingsCopy.firebase_ad_impression_full_data = firebase_ad_impression_full_data;
        settingsCopy.vip_expire_at = vip_expire_at;
        settingsCopy.device_power_manager_disabled = device_power_manager_disabled;
        settingsCopy.disable_new_interstitial_ads = disable_new_interstitial_ads;
        settingsCopy.ads_free_memory_check_enabled = ads_free_memory_check_enabled;
        settingsCopy.ads_free_memory_count = ads_free_memory_count;
        settingsCopy.disable_say_catalogue_cache = disable_say_catalogue_cache;
        settingsCopy.show_app_update_popup = show_app_update_popup;
        settingsCopy.banner_debug = banner_debug;
        settingsCopy.banner_paid_enabled = banner_paid_enabled;
        // Copies the List reference, not its contents. The source and the copy then share one
        // list, so adding an entry through either getDisable_ad_unit_cache affects both objects.
        settingsCopy.disable_ad_unit_cache = disable_ad_unit_cache;
        settingsCopy.waterfall_check = waterfall_check;
        settingsCopy.max_disable_adapter_key = max_disable_adapter_key;
        settingsCopy.disable_smart = disable_smart;
        settingsCopy.banner_background_work_disabled = banner_background_work_disabled;
        settingsCopy.disable_live_request = disable_live_request;
        settingsCopy.consent_request_timeout = consent_request_timeout;
        settingsCopy.disable_ad_overlap_check = disable_ad_overlap_check;
        settingsCopy.disable_interstitial_lost = disable_interstitial_lost;
        // interstitial_lost_interval is a boxed Integer, so a null source value stays null in the
        // copy rather than becoming 0.
        settingsCopy.interstitial_lost_interval = interstitial_lost_interval;
        settingsCopy.disable_no_fill_events = disable_no_fill_events;
        settingsCopy.fps_optimisation_enable = fps_optimisation_enable;
        settingsCopy.disable_sound_manager = disable_sound_manager;
        settingsCopy.ad_freeze_timeout = ad_freeze_timeout;
        settingsCopy.applied_experiments = applied_experiments;
        settingsCopy.disable_selective_init = disable_selective_init;
        settingsCopy.disable_local_notifications = disable_local_notifications;
        settingsCopy.sk_ofw_type = sk_ofw_type;
        settingsCopy.saypay_env = saypay_env;
        settingsCopy.webshop_env = webshop_env;
        settingsCopy.say_pay = say_pay;
        settingsCopy.saypay_status_check = saypay_status_check;
        settingsCopy.saypay_fail_popup = saypay_fail_popup;
        settingsCopy.offerwall_ping_time = offerwall_ping_time;
        settingsCopy.analytics_batch_size = analytics_batch_size;
        settingsCopy.analytics_batch_max_kbytes = analytics_batch_max_kbytes;
        settingsCopy.analytics_events_trigger_count = analytics_events_trigger_count;
        settingsCopy.analytics_timer_interval = analytics_timer_interval;
        settingsCopy.analytics_batch_delay = analytics_batch_delay;
        settingsCopy.analytic_log_level = analytic_log_level;
        // Copies only the Map reference. After Clone, the source and the copy read and write the
        // same map until one of them is given a new map through its setter.
        settingsCopy.analytic_log_filter = analytic_log_filter;
        settingsCopy.disable_ad_unit_error_check = disable_ad_unit_error_check;
        settingsCopy.sk_lazy_mediation = sk_lazy_mediation;
        settingsCopy.strict_verification_enabled = strict_verification_enabled;
        settingsCopy.purchase_uid_enabled = purchase_uid_enabled;
        settingsCopy.interstitial_start_timeout = interstitial_start_timeout;
        settingsCopy.ad_block_detector_enabled = ad_block_detector_enabled;
        settingsCopy.track_ad_browsed_enabled = track_ad_browsed_enabled;
        settingsCopy.disable_clean_cached_localization_files = disable_clean_cached_localization_files;
        settingsCopy.debug_8 = debug_8;
        settingsCopy.disable_in_memory_game_settings_cleanup = disable_in_memory_game_settings_cleanup;
        settingsCopy.disable_in_memory_localization_cleanup = disable_in_memory_localization_cleanup;
        settingsCopy.context_menu_enabled = context_menu_enabled;
        settingsCopy.track_ad_relaunch_time = track_ad_relaunch_time;
        settingsCopy.track_ad_click_window_ms = track_ad_click_window_ms;
        settingsCopy.track_ad_max_active_sec = track_ad_max_active_sec;
        settingsCopy.ad_relauncher_times = ad_relauncher_times;
        settingsCopy.banner_imp_cd = banner_imp_cd;
        settingsCopy.banner_imp_cd_id = banner_imp_cd_id;
        settingsCopy.gusar_enabled = gusar_enabled;
        settingsCopy.environment_tracker_enabled = environment_tracker_enabled;
        // Returns a separate object and leaves this instance unchanged. The exceptions are the
        // shared Map and List described above.
        return settingsCopy;
    }

    public final int getAd_block_detector_enabled() {
        return this.ad_block_detector_enabled;
    }

    public final int getAd_freeze_timeout() {
        return this.ad_freeze_timeout;
    }

    public final int getAd_relauncher_times() {
        return this.ad_relauncher_times;
    }

    public final int getAds_free_memory_check_enabled() {
        return this.ads_free_memory_check_enabled;
    }

    public final int getDevice_power_manager_disabled() {
        return this.device_power_manager_disabled;
    }

    public final int getDisable_ad_overlap_check() {
        return this.disable_ad_overlap_check;
    }

    /**
     * Returns the stored list reference. It is null until setDisable_ad_unit_cache is called,
     * because the field has no initializer.
     */
    public final List<String> getDisable_ad_unit_cache() {
        return this.disable_ad_unit_cache;
    }

    public final int getDisable_ad_unit_error_check() {
        return this.disable_ad_unit_error_check;
    }

    public final int getDisable_clean_cached_localization_files() {
        return this.disable_clean_cached_localization_files;
    }

    public final int getDisable_clean_configs_manager() {
        return this.disable_clean_configs_manager;
    }

    public final int getDisable_cv_manager() {
        return this.disable_cv_manager;
    }

    public final int getDisable_fb_purchase_manager() {
        return this.disable_fb_purchase_manager;
    }

    public final int getDisable_firebase_ad_impression() {
        return this.disable_firebase_ad_impression;
    }

    public final int getDisable_imp_manager() {
        return this.disable_imp_manager;
    }

    public final int getDisable_in_memory_game_settings_cleanup() {
        return this.disable_in_memory_game_settings_cleanup;
    }

    public final int getDisable_in_memory_localization_cleanup() {
        return this.disable_in_memory_localization_cleanup;
    }

    public final int getDisable_interstitial_lost() {
        return this.disable_interstitial_lost;
    }

    public final int getDisable_live_request() {
        return this.disable_live_request;
    }

    public final int getDisable_local_notifications() {
        return this.disable_local_notifications;
    }

    public final int getDisable_new_interstitial_ads() {
        return this.disable_new_interstitial_ads;
    }

    public final int getDisable_no_fill_events() {
        return this.disable_no_fill_events;
    }

    public final int getDisable_say_catalogue_cache() {
        return this.disable_say_catalogue_cache;
    }

    public final int getDisable_selective_init() {
        return this.disable_selective_init;
    }

    public final int getDisable_settings_ping_events() {
        return this.disable_settings_ping_events;
    }

    public final int getDisable_smart() {
        return this.disable_smart;
    }

    public final int getDisable_sound_manager() {
        return this.disable_sound_manager;
    }

    public final int getFb_purchase_ads_revenue() {
        return this.fb_purchase_ads_revenue;
    }

    public final int getFb_purchase_ads_revenue_session() {
        return this.fb_purchase_ads_revenue_session;
    }

    public final int getFb_purchase_iap_revenue() {
        return this.fb_purchase_iap_revenue;
    }

    public final int getFirebase_ad_impression_full_data() {
        return this.firebase_ad_impression_full_data;
    }

    public final int getFps_optimisation_enable() {
        return this.fps_optimisation_enable;
    }

    public final int getFps_tag_enabled() {
        return this.fps_tag_enabled;
    }

    public final int getFps_tag_min_rate() {
        return this.fps_tag_min_rate;
    }

    public final int getFps_tag_min_spikes() {
        return this.fps_tag_min_spikes;
    }

    /**
     * Reads the same field as getGdprTimestamp, so both getters always agree.
     */
    public final int getGdpr_applicable() {
        return this.gdpr_applicable;
    }

    /**
     * Returns a boxed Integer that is null on a fresh instance. Assigning the result straight to
     * an int unboxes it and throws NullPointerException when no value has been set.
     */
    public final Integer getInterstitial_lost_interval() {
        return this.interstitial_lost_interval;
    }

    public final int getInterstitial_start_timeout() {
        return this.interstitial_start_timeout;
    }

    /**
     * The only String field with a non-empty default. The others in this class start as "".
     */
    public final String getMax_disable_adapter_key() {
        return this.max_disable_adapter_key;
    }

    public final int getOfferwall_ping_time() {
        return this.offerwall_ping_time;
    }

    public final int getPurchase_uid_enabled() {
        return this.purchase_uid_enabled;
    }

    public final int getRequest_config_timeout() {
        return this.request_config_timeout;
    }

    public final String getSaypay_env() {
        return this.saypay_env;
    }

    public final int getSaypay_fail_popup() {
        return this.saypay_fail_popup;
    }

    public final int getShow_app_update_popup() {
        return this.show_app_update_popup;
    }

    public final int getSk_ofw_type() {
        return this.sk_ofw_type;
    }

    public final String getWebshop_env() {
        return this.webshop_env;
    }

    public final int getWaterfall_check() {
        return this.waterfall_check;
    }

    public final int getVip_expire_at() {
        return this.vip_expire_at;
    }

    /**
     * The setters from here on store their argument directly, with no range check or
     * normalisation. For example, setStatus(2) is kept as 2 and makes getPublished return false,
     * and a negative timeout is stored as given.
     */
    public final void setAd_block_detector_enabled(int ad_block_detector_enabled) {
        this.ad_block_detector_enabled = ad_block_detector_enabled;
    }

    public final void setAd_freeze_timeout(int ad_freeze_timeout) {
        this.ad_freeze_timeout = ad_freeze_timeout;
    }

    public final void setAd_relauncher_times(int ad_relauncher_times) {
        this.ad_relauncher_times = ad_relauncher_times;
    }

    public final void setAds_free_memory_check_enabled(int ads_free_memory_check_enabled) {
        this.ads_free_memory_check_enabled = ads_free_memory_check_enabled;
    }

    public final void setAds_free_memory_count(int ads_free_memory_count) {
        this.ads_free_memory_count = ads_free_memory_count;
    }

    /**
     * Keeps the caller's map reference rather than copying it, so later changes the caller makes
     * to that map show through this object. Passing null returns the field to its fresh state.
     */
    public final void setAnalytic_log_filter(Map<String, Integer> analytic_log_filter) {
        this.analytic_log_filter = analytic_log_filter;
    }

    public final void setAnalytic_log_level(int analytic_log_level) {
        this.analytic_log_level = analytic_log_level;
    }

    /**
     * Takes a float. A double argument such as 0.5 needs an explicit cast or an f suffix at the
     * call site.
     */
    public final void setAnalytics_batch_delay(float analytics_batch_delay) {
        this.analytics_batch_delay = analytics_batch_delay;
    }

    public final void setAnalytics_batch_max_kbytes(int analytics_batch_max_kbytes) {
        this.analytics_batch_max_kbytes = analytics_batch_max_kbytes;
    }

    public final void setAnalytics_batch_size(int analytics_batch_size) {
        this.analytics_batch_size = analytics_batch_size;
    }

    public final void setAnalytics_events_trigger_count(int analytics_events_trigger_count) {
        this.analytics_events_trigger_count = analytics_events_trigger_count;
    }

    /**
     * Takes a double, unlike setAnalytics_batch_delay, which takes a float.
     */
    public final void setAnalytics_timer_interval(double analytics_timer_interval) {
        this.analytics_timer_interval = analytics_timer_interval;
    }

    public final void setApplied_experiments(String applied_experiments) {
        this.applied_experiments = applied_experiments;
    }

    public final void setBanner_background_work_disabled(int banner_background_work_disabled) {
        this.banner_background_work_disabled = banner_background_work_disabled;
    }

    public final void setBanner_debug(int banner_debug) {
        this.banner_debug = banner_debug;
    }

    public final void setBanner_imp_cd(int banner_imp_cd) {
        this.banner_imp_cd = banner_imp_cd;
    }

    public final void setBanner_imp_cd_id(int banner_imp_cd_id) {
        this.banner_imp_cd_id = banner_imp_cd_id;
    }

    public final void setBanner_paid_enabled(int banner_paid_enabled) {
        this.banner_paid_enabled = banner_paid_enabled;
    }

    public final void setConsent_request_timeout(int consent_request_timeout) {
        this.consent_request_timeout = consent_request_timeout;
    }

    /**
     * Affects both getConsent_ui_admob and getGoogleConsentEnabled, because both read this field.
     */
    public final void setConsent_ui_admob(int consent_ui_admob) {
        this.consent_ui_admob = consent_ui_admob;
    }

    public final void setContext_menu_enabled(int context_menu_enabled) {
        this.context_menu_enabled = context_menu_enabled;
    }

    /**
     * Accepts null, which replaces the empty-string default, and getCountry then returns null.
     */
    public final void setCountry(String country) {
        this.country = country;
    }

    /**
     * Changes the result of both getDebug and getDebugMode, because both read this field.
     */
    public final void setDebug(int debug) {
        this.debug = debug;
    }

    public final void setDebug_8(int debug_8) {
        this.debug_8 = debug_8;
    }

    public final void setDebug_mediation(int debug_mediation) {
        this.debug_mediation = debug_mediation;
    }

    public final void setDevice_power_manager_disabled(int device_power_manager_disabled) {
        this.device_power_manager_disabled = device_power_manager_disabled;
    }

    public final void setDisable_ad_overlap_check(int disable_ad_overlap_check) {
        this.disable_ad_overlap_check = disable_ad_overlap_check;
    }

    /**
     * Keeps the caller's list reference. Clone later passes the same reference to any copy.
     */
    public final void setDisable_ad_unit_cache(List<String> disable_ad_unit_cache) {
        this.disable_ad_unit_cache = disable_ad_unit_cache;
    }

    public final void setDisable_ad_unit_error_check(int disable_ad_unit_error_check) {
        this.disable_ad_unit_error_check = disable_ad_unit_error_check;
    }

    public final void setDisable_clean_cached_localization_files(int disable_clean_cached_localization_files) {
        this.disable_clean_cached_localization_files = disable_clean_cached_localization_files;
    }

    public final void setDisable_clean_configs_manager(int disable_clean_configs_manager) {
        this.disable_clean_configs_manager = disable_clean_configs_manager;
    }

    public final void setDisable_cv_manager(int disable_cv_manager) {
        this.disable_cv_manager = disable_cv_manager;
    }

    public final void setDisable_fb_purchase_manager(int disable_fb_purchase_manager) {
        this.disable_fb_purchase_manager = disable_fb_purchase_manager;
    }

    public final void setDisable_firebase_ad_impression(int disable_firebase_ad_impression) {
        this.disable_firebase_ad_impression = disable_firebase_ad_impression;
    }

    public final void setDisable_imp_manager(int disable_imp_manager) {
        this.disable_imp_manager = disable_imp_manager;
    }

    public final void setDisable_in_memory_game_settings_cleanup(int disable_in_memory_game_settings_cleanup) {
        this.disable_in_memory_game_settings_cleanup = disable_in_memory_game_settings_cleanup;
    }

    public final void setDisable_in_memory_localization_cleanup(int disable_in_memory_localization_cleanup) {
        this.disable_in_memory_localization_cleanup = disable_in_memory_localization_cleanup;
    }

    public final void setDisable_interstitial_lost(int disable_interstitial_lost) {
        this.disable_interstitial_lost = disable_interstitial_lost;
    }

    public final void setDisable_live_request(int disable_live_request) {
        this.disable_live_request = disable_live_request;
    }

    public final void setDisable_local_notifications(int disable_local_notifications) {
        this.disable_local_notifications = disable_local_notifications;
    }

    public final void setDisable_new_interstitial_ads(int disable_new_interstitial_ads) {
        this.disable_new_interstitial_ads = disable_new_interstitial_ads;
    }

    public final void setDisable_no_fill_events(int disable_no_fill_events) {
        this.disable_no_fill_events = disable_no_fill_events;
    }

    public final void setDisable_say_catalogue_cache(int disable_say_catalogue_cache) {
        this.disable_say_catalogue_cache = disable_say_catalogue_cache;
    }

    public final void setDisable_selective_init(int disable_selective_init) {
        this.disable_selective_init = disable_selective_init;
    }

    public final void setDisable_settings_ping_events(int disable_settings_ping_events) {
        this.disable_settings_ping_events = disable_settings_ping_events;
    }

    public final void setDisable_smart(int disable_smart) {
        this.disable_smart = disable_smart;
    }

    public final void setDisable_sound_manager(int disable_sound_manager) {
        this.disable_sound_manager = disable_sound_manager;
    }

    public final void setEnvironment_tracker_enabled(int environment_tracker_enabled) {
        this.environment_tracker_enabled = environment_tracker_enabled;
    }

    public final void setFb_purchase_ads_revenue(int fb_purchase_ads_revenue) {
        this.fb_purchase_ads_revenue = fb_purchase_ads_revenue;
    }

    public final void setFb_purchase_ads_revenue_session(int fb_purchase_ads_revenue_session) {
        this.fb_purchase_ads_revenue_session = fb_purchase_ads_revenue_session;
    }

    public final void setFb_purchase_iap_revenue(int fb_purchase_iap_revenue) {
        this.fb_purchase_iap_revenue = fb_purchase_iap_revenue;
    }

    public final void setFirebase_ad_impression_full_data(int firebase_ad_impression_full_data) {
        this.firebase_ad_impression_full_data = firebase_ad_impression_full_data;
    }

    public final void setFps_optimisation_enable(int fps_optimisation_enable) {
        this.fps_optimisation_enable = fps_optimisation_enable;
    }

    public final void setFps_tag_enabled(int fps_tag_enabled) {
        this.fps_tag_enabled = fps_tag_enabled;
    }

    public final void setFps_tag_min_rate(int fps_tag_min_rate) {
        this.fps_tag_min_rate = fps_tag_min_rate;
    }

    public final void setFps_tag_min_spikes(int fps_tag_min_spikes) {
        this.fps_tag_min_spikes = fps_tag_min_spikes;
    }

    /**
     * Also changes what getGdprTimestamp returns, because both getters read this field.
     */
    public final void setGdpr_applicable(int gdpr_applicable) {
        this.gdpr_applicable = gdpr_applicable;
    }

    public final void setGusar_enabled(int gusar_enabled) {
        this.gusar_enabled = gusar_enabled;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Takes a boxed Integer, so null is accepted and stored, which puts the field back into its
     * fresh state.
     */
    public final void setInterstitial_lost_interval(Integer interstitial_lost_interval) {
        this.interstitial_lost_interval = interstitial_lost_interval;
    }

    public final void setInterstitial_start_timeout(int interstitial_start_timeout) {
        this.interstitial_start_timeout = interstitial_start_timeout;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final void setMax_disable_adapter_key(String max_disable_adapter_key) {
        this.max_disable_adapter_key = max_disable_adapter_key;
    }

    public final void setOfferwall_ping_time(int offerwall_ping_time) {
        this.offerwall_ping_time = offerwall_ping_time;
    }

    public final void setPurchase_uid_enabled(int purchase_uid_enabled) {
        this.purchase_uid_enabled = purchase_uid_enabled;
    }

    public final void setRequest_config_timeout(int request_config_timeout) {
        this.request_config_timeout = request_config_timeout;
    }

    public final void setSay_pay(int say_pay) {
        this.say_pay = say_pay;
    }

    public final void setSaypay_env(String saypay_env) {
        this.saypay_env = saypay_env;
    }

    public final void setSaypay_fail_popup(int saypay_fail_popup) {
        this.saypay_fail_popup = saypay_fail_popup;
    }

    public final void setSaypay_status_check(int saypay_status_check) {
        this.saypay_status_check = saypay_status_check;
    }

    public final void setSegment(int segment) {
        this.segment = segment;
    }

    /**
     * Affects both getShow_app_update_popup and getShowAppUpdatePopup.
     */
    public final void setShow_app_update_popup(int show_app_update_popup) {
        this.show_app_update_popup = show_app_update_popup;
    }

    public final void setSk_lazy_mediation(int sk_lazy_mediation) {
        this.sk_lazy_mediation = sk_lazy_mediation;
    }

    public final void setSk_ofw_type(int sk_ofw_type) {
        this.sk_ofw_type = sk_ofw_type;
    }

    /**
     * Sets the value that getPublished compares against 1. Any value other than 1 makes
     * getPublished return false.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setStrict_verification_enabled(int strict_verification_enabled) {
        this.strict_verification_enabled = strict_verification_enabled;
    }

    public final void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTrack_ad_browsed_enabled(int track_ad_browsed_enabled) {
        this.track_ad_browsed_enabled = track_ad_browsed_enabled;
    }

    public final void setTrack_ad_click_window_ms(int track_ad_click_window_ms) {
        this.track_ad_click_window_ms = track_ad_click_window_ms;
    }

    public final void setTrack_ad_max_active_sec(int track_ad_max_active_sec) {
        this.track_ad_max_active_sec = track_ad_max_active_sec;
    }

    public final void setTrack_ad_relaunch_time(int track_ad_relaunch_time) {
        this.track_ad_relaunch_time = track_ad_relaunch_time;
    }

    public final void setWebshop_env(String webshop_env) {
        this.webshop_env = webshop_env;
    }

    public final void setWaterfall_check(int waterfall_check) {
        this.waterfall_check = waterfall_check;
    }

    public final void setVip_expire_at(int vip_expire_at) {
        this.vip_expire_at = vip_expire_at;
    }

    /**
     * These field initializers run for every new instance, including the intermediate one Clone
     * creates before overwriting it. Fields without an initializer start at 0, or at null for the
     * Map, List and Integer fields.
     */
    private int analytics_batch_size = 20;

    private int disable_ad_unit_error_check = 1;

    private int disable_ad_overlap_check = 1;

    /**
     * The f suffix is needed because 0.5 on its own is a double literal and cannot be assigned to
     * a float field.
     */
    private float analytics_batch_delay = 0.5f;

    private int ads_free_memory_check_enabled;

    /**
     * Has no initializer, so it is null until set, and getAnalytic_log_filter hands this reference
     * out unchanged.
     */
    private Map<String, Integer> analytic_log_filter;

    private int say_pay = 1;

    private String hash = "";

    private int sk_lazy_mediation = 1;

    private int interstitial_start_timeout;

    private int disable_interstitial_lost;

    private int analytic_log_level = 1;

    private int saypay_status_check;

    private int disable_sound_manager = 1;

    private int gusar_enabled;

    private int disable_smart;

    private int fps_optimisation_enable = 0;

    private int disable_clean_configs_manager;

    private int disable_fb_purchase_manager = 0;

    private int fps_tag_min_rate = 20;

    private int waterfall_check = 0;

    private int show_app_update_popup;

    private int disable_say_catalogue_cache = 1;

    private String applied_experiments = "";

    private int device_power_manager_disabled = 0;

    /**
     * Starts at 0, so on a fresh instance getDebugMode returns whatever FlagHelper.isEnabled gives
     * for 0.
     */
    private int debug = 0;

    private int ad_freeze_timeout;

    private int fps_tag_enabled = 1;

    private int context_menu_enabled = 0;

    /**
     * Starts at 1, the only value getPublished treats as true.
     */
    private int status = 1;

    private int purchase_uid_enabled = 1;

    /**
     * A double, while analytics_batch_delay is a float, and each keeps its own type through
     * getter, setter and Clone.
     */
    private double analytics_timer_interval = 5.0;

    private int disable_no_fill_events = 0;

    /**
     * No initializer, so it is null until setDisable_ad_unit_cache is called.
     */
    private List<String> disable_ad_unit_cache;

    /**
     * The only boxed numeric field, so it alone among the numbers can be null, and null is its
     * starting value.
     */
    private Integer interstitial_lost_interval;

    private int ads_free_memory_count;

    private int debug_mediation = 0;

    private int banner_background_work_disabled = 0;

    private int disable_clean_cached_localization_files;

    private int disable_cv_manager = 0;

    private int timestamp;

    private int disable_in_memory_localization_cleanup = 0;

    /**
     * No initializer, so it is 0 on a fresh instance. getGoogleConsentEnabled passes this value to
     * FlagHelper.isEnabled.
     */
    private int consent_ui_admob;

    /**
     * Backs both getGdpr_applicable and getGdprTimestamp, and starts at 0.
     */
    private int gdpr_applicable;

    private int offerwall_ping_time = 30;

    private int sk_ofw_type;

    private int debug_8;

    private int banner_debug = 0;

    private int fb_purchase_iap_revenue = 0;

    private int fps_tag_min_spikes = 4;

    private int disable_settings_ping_events = 0;

    private int disable_firebase_ad_impression = 0;

    private int strict_verification_enabled;

    private int analytics_events_trigger_count = 5;

    private int track_ad_max_active_sec = 10;

    private int track_ad_click_window_ms = 2000;

    private String webshop_env = "";

    private int disable_new_interstitial_ads = 0;

    private int vip_expire_at = 0;

    private int fb_purchase_ads_revenue = 1;

    private String country = "";

    private int banner_paid_enabled = 0;

    private int track_ad_relaunch_time = 1500;

    private int saypay_fail_popup = 0;

    private int disable_live_request = 0;

    private int firebase_ad_impression_full_data = 0;

    private int consent_request_timeout = 10;

    private int analytics_batch_max_kbytes = 2048;

    private int disable_local_notifications = 0;

    private int disable_in_memory_game_settings_cleanup = 0;

    private int request_config_timeout;

    private String saypay_env = "";

    private int segment;

    /**
     * Clone copies the current value, so a copy keeps whatever was last set here rather than this
     * default.
     */
    private String max_disable_adapter_key = "x4R1e";

    private String ip = "";

    private int disable_imp_manager = 0;

    private int fb_purchase_ads_revenue_session = 0;

    private int disable_selective_init = 1;

    private int track_ad_browsed_enabled = 1;

    private int environment_tracker_enabled = 0;

    private int ad_relauncher_times = 1;

    private int ad_block_detector_enabled = 1;

    private int banner_imp_cd = 1;

    /**
     * Like banner_imp_cd, it has its own getter and setter and is copied by Clone.
     */
    private int banner_imp_cd_id = 0;

}
