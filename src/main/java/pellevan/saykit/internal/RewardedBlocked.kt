package pellevan.saykit.internal

/**
 * The skip rules of the place refuse rewarded ads (a place that is off).
 */
object RewardedBlocked : RewardedState
