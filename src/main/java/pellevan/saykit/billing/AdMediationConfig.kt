/*
 * Holds the parsed ad settings: the ad units per fullscreen ad type, banner and in-play settings,
 * and per-network rules that rulesFor matches against a loaded ad.
 */
package pellevan.saykit.billing

import pellevan.saykit.internal.AdType

/**
 * ads_settings.config: the ad units of each ad type and the rules of the networks.
 */
data class AdMediationConfig(
    val mediations: List<AdNetwork> = emptyList(),
    var networkSettings: List<FullscreenNetworkConfig> = emptyList(),
    val interstitial: AdFullscreenConfig = AdFullscreenConfig(),
    val rewarded: AdFullscreenConfig = AdFullscreenConfig(),
    val banner: BannerConfig = BannerConfig(),
    val inPlay: InPlayConfig = InPlayConfig(),
    val isDebug: Boolean = false,
    val amazonEnabled: Boolean = false,
    val amazonAppId: String? = null,
) {
    fun forAdType(adType: AdType): AdFullscreenConfig {
        return when (adType) {
            AdType.Interstitial -> interstitial
            AdType.Rewarded -> rewarded
        }
    }

    /**
     * Returns the first rule in networkSettings order whose network name and the ad's name contain
     * one another ignoring case, and whose mediations and adTypes include the ad's values; for
     * example, an ad named "ironSource Bidding" matches a rule for "ironsource". Returns null when
     * no rule matches.
     */
    fun rulesFor(ad: Ad, adType: AdType): FullscreenNetworkConfig? {
        return networkSettings.firstOrNull { s ->
            val name = ad.networkName
            (name.contains(s.network, ignoreCase = true)
                    || s.network.contains(name, ignoreCase = true))
                    && s.mediations.contains(ad.mediationType) && s.adTypes.contains(adType.index)
        }
    }
}
