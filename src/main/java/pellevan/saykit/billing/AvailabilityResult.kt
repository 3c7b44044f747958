package pellevan.saykit.billing

/**
 * Whether a fullscreen ad can be shown at a place now: Ready, Blocked by the skip rules of the
 * place, or Loading (allowed, but no ad is loaded that may show).
 */
sealed interface AvailabilityResult

object AvailabilityReady : AvailabilityResult

object AvailabilityBlocked : AvailabilityResult

object AvailabilityLoading : AvailabilityResult
