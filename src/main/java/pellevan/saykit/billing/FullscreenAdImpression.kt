/*
 * Describes one fullscreen impression, named imp_int for interstitials and otherwise imp_rew.
 */
package pellevan.saykit.billing

internal data class FullscreenAdImpression(
    val type: AdType,
    val adInfo: AdInfo,
    val replaceReason: String?,
    val counters: LoadsAndImpressions
) : NamedBase(if (type == AdType.Interstitial) "imp_int" else "imp_rew")
