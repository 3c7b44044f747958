/*
 * Keeps the resumed Result in result, sets the top bit of label, and calls owner.execute again
 * with itself, so the owner's state machine picks up where it stopped.
 */
package pellevan.saykit.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DelegatingContinuation2(
    val owner: ContinuationOwner,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.execute(this)
    }
}
