/*
 * Keeps the resume point and the locals of GoogleConsentController.runWithTimeout, such as a
 * callback, a shared AdSource2 reference and timing values, and re-enters runWithTimeout with
 * itself on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.billing

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

// Holds the suspended state of GoogleConsentController.runWithTimeout.
class RetryContinuation(
    private val owner: GoogleConsentController,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)
    var callback: (() -> Unit)? = null
    var resultRef: Ref.ObjectRef<AdSource2>? = null
    var firstValue: Any? = null
    var secondValue: Any? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var elapsed: Long = 0
    var timeout: Long = 0
    var counter: Int = 0
    var flag: Boolean = false

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit flags a resumption and keeps the lower bits of label, which hold
        // the resume point.
        this.label = this.label or Int.MIN_VALUE
        return owner.runWithTimeout(null, this)
    }
}
