package pellevan.saykit.billing

/**
 * The status "always" of an ads place: its ads are never skipped.
 */
class AlwaysMode : AdsPlaceStatus

/**
 * The status "skip" of an ads place: the rules of its group decide.
 */
class SkipMode : AdsPlaceStatus
