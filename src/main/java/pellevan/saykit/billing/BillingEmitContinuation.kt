/*
 * Holds the state EmitCollector.emit keeps while suspended: the resumed value, a step label and
 * four spare slots. On resumption it records the value and flags the label before handing itself
 * back to emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package pellevan.saykit.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BillingEmitContinuation(private val owner: EmitCollector, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
  var result: Any? = null

  var label: Int = 0

  var spilledC: Any? = null

  var spilledD: Any? = null

  var spilledF: Any? = null

  var spilledG: Any? = null

  protected override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    // Sets the sign bit while keeping the step in the low bits; label 1 becomes Int.MIN_VALUE + 1.
    this.label = (this.label) or (Int.MIN_VALUE)
    // re-enters the owner's state machine with this continuation
    return (owner::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
  }
}
