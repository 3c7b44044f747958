/*
 * Wraps a receiver as a no-argument function that calls onRewardedTimeout. invoke casts the
 * receiver to RewardedTimeoutHandler, so another type fails when called.
 */
package pellevan.saykit.billing

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

class RewardedTimeoutCallback(
    versionReciever: Any?
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        versionReciever,
        RewardedTimeoutHandler::class.java,
        "onRewardedTimeout",
        "onRewardedTimeout()V",
        0
    ) {
    override fun invoke() {
        (receiver as RewardedTimeoutHandler).onRewardedTimeout()
    }
}
