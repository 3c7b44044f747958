package pellevan.saykit.billing

import pellevan.saykit.internal.AppServices

/**
 * Whether a fullscreen ad may be shown at a place now; probability is the placement rule's chance
 * when one decided.
 */
sealed interface SkipDecision

data class SkipAllowed(val probability: Int? = null) : SkipDecision

data class SkipResult(val reason: SkipReason, val probability: Int? = null) : SkipDecision

enum class SkipReason {
    PlaceNotFound,
    PlaceOff,
    GroupNotFound,
    Smart,
    AfterStart,
    AfterImpression,
    LevelStart,
    SafeInterval,
    LevelEvery,
    RwLevelSkip,
    Probability,
}

object SkipDecisionConstants {
    /**
     * Under placement control, availability depends on the loaded ads alone.
     */
    val AVAILABILITY: SkipDecision = SkipAllowed()
}

/**
 * Which impressions a placement rule counts: those of this session or of every session.
 */
enum class SessionScope {
    Global,
    Session,
}

/**
 * The rule of a placement (AdPlacementConfig): from which level its ads show, how long after any
 * fullscreen ad (s), every how many levels after an interstitial and after a rewarded ad, and with
 * which chance (0..100). scopeType 1 counts the levels of every session.
 */
data class PlacementRules(
    val levelStart: Int? = null,
    val safeIntervalSeconds: Int? = null,
    val levelEvery: Int? = null,
    val scopeType: Int? = null,
    val rwLevelSkip: Int? = null,
    val probability: Int? = null,
)

/**
 * The placement control settings as sk_ad_placement_config reports them.
 */
data class ResponseModel(val controlEnabled: Int?, val config: AdPlacementConfig?) {
    fun toJson(): String = AppServices.gsonLazy.value.toJson(this)
}
