package pellevan.saykit.billing

/**
 * The remote config: the sections SettingsJson reads and writes. game_settings is kept as raw
 * JSON text for the game.
 */
class RemoteConfig {
    var ads_places: List<AdsPlace> = emptyList()
    var ads_groups: List<MediationConfigItem> = emptyList()
    var ads_settings: AdsSettings = AdsSettings()
    var runtime: RemoteSettings = RemoteSettings()
    var settings: ModuleSettings = ModuleSettings()
    var gameSettingsJson: String = "{}"

    fun findAdsPlace(place: String): AdsPlace? = ads_places.firstOrNull { it.place == place }

    fun findAdsGroup(name: String?): MediationConfigItem? = ads_groups.firstOrNull { it.name == name }

    fun findDefaultAdsGroup(): MediationConfigItem? = findAdsGroup("default")

    /**
     * No banner shows while ads_settings.bannerDisabled is on.
     */
    val disableBanner: Boolean get() = ads_settings.bannerDisabled != 0
}
