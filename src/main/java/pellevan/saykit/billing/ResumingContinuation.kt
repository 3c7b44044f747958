@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package pellevan.saykit.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// The sign bit of label marks that the suspended call is being resumed
class ResumingContinuation(
    private val outer: ResumeOwner,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    /**
     * Stores the resumed value and passes this continuation back to outer.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The or keeps the low 31 bits of label, so the step number survives.
        label = label or Int.MIN_VALUE
        return outer.resume(this)
    }
}
