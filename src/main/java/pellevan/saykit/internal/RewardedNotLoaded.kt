/*
 * The RewardedState value for a rewarded ad that is not loaded.
 */
package pellevan.saykit.internal

object RewardedNotLoaded : RewardedState
