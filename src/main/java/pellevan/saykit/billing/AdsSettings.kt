package pellevan.saykit.billing

import com.google.gson.JsonElement

/**
 * The ads_settings section. Flags are ints (0 off, anything else on).
 */
class AdsSettings(
    /**
     * The mediation matrix (MediationParser.parsedItems): groups of the SDKs to initialize.
     */
    val mediation: JsonElement? = null,
    /**
     * The ad units of each ad type and the rules of the networks (AdMediationConfig).
     */
    val config: AdMediationConfig? = null,
    /**
     * When an ad fails to show, another loaded unit's ad is shown in its place.
     */
    val cross_ad_unit_ad_enabled: Int = 0,
    /**
     * How the waterfall reloads while it holds ads (FetchType.value).
     */
    val fullscreen_fetch_type: Int? = null,
    val iir_premium: Int = 0,
    /**
     * Smart interstitials: none during the first smartInterstitialDelay seconds of each of the first
     * smartInterstitialMaxSessions sessions, in groups with smartEnabled.
     */
    val enableSmartInterstitials: Boolean = false,
    val smartInterstitialDelay: Int = 0,
    val smartInterstitialMaxSessions: Int = 0,
    /**
     * Placement control: when on, the placement rules replace the group timings.
     */
    val placement_control: Int? = null,
    val placement_config: AdPlacementConfig? = null,
    /**
     * Banners: none while bannerDisabled is on. With banner_floor_type 1 (2) the base unit of the
     * kind shown next loads at the higher (lower) revenue of the loaded base banner and native ad,
     * times banner_floor_coef when that is above 0.
     */
    val bannerDisabled: Int = 0,
    val banner_floor_coef: Float = 0f,
    val banner_floor_type: Int = 0,
)
