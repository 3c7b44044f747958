/*
 * Stores only the resume point and the last result for RefreshOwner.refresh; on resume it sets the
 * sign bit of label and calls refresh with the owner and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.billing

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Holds the suspended state of RefreshOwner.refresh.
class StateContinuation(
    private val owner: RefreshOwner,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return RefreshOwner.refresh(owner, this)
    }
}
