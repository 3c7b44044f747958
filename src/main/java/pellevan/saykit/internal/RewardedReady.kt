/*
 * The RewardedState value for a rewarded ad that can be shown now.
 */
package pellevan.saykit.internal

object RewardedReady : RewardedState
