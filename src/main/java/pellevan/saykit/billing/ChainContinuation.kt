/*
 * Carries the resume point, the last resumed result and a ProcessingState between suspensions of
 * InstallTimeStore.process, and re-enters process with itself whenever the coroutine resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.billing

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Holds the suspended state of InstallTimeStore.process.
class ChainContinuation(
    private val owner: InstallTimeStore,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)
    var source: ProcessingState? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return owner.process(null, this)
    }
}
