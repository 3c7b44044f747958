/*
 * Calls the rewarded manager's backoff fetch with the forced and immediate flags fixed at
 * construction.
 */
package pellevan.saykit.billing

internal class PlayLaunchLambda(
    private val zone: RewardedAdManager,
    private val forced: Boolean,
    private val immediate: Boolean,
) {
    suspend fun launch() {
        zone.fetchRewardedWithBackoff(forced, immediate)
    }
}
