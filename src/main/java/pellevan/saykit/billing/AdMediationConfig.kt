package pellevan.saykit.billing

data class AdMediationConfig(
    val mediations: List<Mediation>,
    var networkSettings: List<AdNetworkSettings>,
    val interstitial: AdFullscreenConfig,
    val rewarded: AdFullscreenConfig,
    val banner: BannerConfig,
    val inPlay: InPlayConfig,
    val isDebug: Boolean,
    val amazonEnabled: Boolean,
    val amazonAppId: String?,
) {
    /**
     * There is no else branch, so a new AdType value will not compile until it gets a branch here.
     */
    fun getPlacementConfig(adType: AdType): AdFullscreenConfig {
        return when (adType) {
            AdType.INTERSTITIAL -> interstitial
            AdType.REWARDED -> rewarded
        }
    }

    /**
     * Names match when either contains the other, ignoring case, so "AppLovin" matches
     * "applovin_bidding". The first match in list order wins, and null means no match.
     */
    fun findNetworkSetting(ad: Ad, adType: AdType): AdNetworkSettings? {
        return networkSettings.firstOrNull { s ->
            val name = ad.networkName
            (name.contains(s.network, ignoreCase = true)
                    || s.network.contains(name, ignoreCase = true))
                    && s.mediations.contains(ad.mediation) && s.adTypes.contains(adType.index)
        }
    }
}
