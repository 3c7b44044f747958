package pellevan.saykit.internal

/**
 * Whether a rewarded ad can be shown now.
 */
sealed interface RewardedState
