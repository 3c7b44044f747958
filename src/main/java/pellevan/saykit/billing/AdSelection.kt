package pellevan.saykit.billing

/**
 * The ads picked for a show and why; a double show has two, shown one after the other.
 */
data class AdSelection(val candidates: List<AdCandidate>, val reason: SelectReason)

/**
 * A loaded ad with the rules of its network (FullscreenNetworkConfig); countImpression is false
 * when it was picked because its time had come rather than by its impressions.
 */
data class AdCandidate(
    val adInfo: AdInfo,
    val config: FullscreenNetworkConfig? = null,
    val countImpression: Boolean = true,
) {
    /**
     * The revenue the pick compares: the ad's, scaled by its network's cpm_c.
     */
    fun revenue(): Double = AdRevenueCalculator.revenue(adInfo.ad) * (config?.cpmCoefficient ?: 1f)

    companion object {
        val comparator: Comparator<AdCandidate> = compareBy<AdCandidate> { it.revenue() }
            .thenBy(AdInfo.comparator) { it.adInfo }
    }
}

/**
 * How the waterfall reloads while it holds ads (ads_settings.fullscreen_fetch_type).
 */
enum class FetchType(val value: Int) {
    DoNotReload(0),
    UpgradeDefaultToFloor(1),
    ReloadAll(2),
}

/**
 * Which loaded ads go to post-bidding: the best default one, or the best of all (mode).
 */
enum class MediationType(val id: Int) {
    Default(0),
    Always(1),
}

enum class DoubleShowMode(val key: String) {
    Always("always"),
    RewardReplaceOnly("reward_replace"),
    RegularOnly("regular"),
    Disabled("disabled"),
}

/**
 * Compare: a network's ad is picked by its revenue; Always: before the others while its rules
 * allow.
 */
enum class NetworkImpressionType(val value: Int) {
    Compare(0),
    Always(1),
}

/**
 * When the post-bid loader loads: after a source ad without a known origin (Default), or after any.
 */
enum class ShowPolicy(val code: Int) {
    Default(0),
    Always(1);

    companion object {
        fun fromCode(code: Int?): ShowPolicy? = entries.firstOrNull { it.code == code }
    }
}
