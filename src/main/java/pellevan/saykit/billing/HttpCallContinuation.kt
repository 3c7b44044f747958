/*
 * Holds the state HttpInterceptor.intercept keeps while suspended: six spare slots, an okhttp
 * Response, the resumed value and a step label. On resumption it records the value and flags the
 * label, then calls intercept with four null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package pellevan.saykit.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import okhttp3.Response

internal class HttpCallContinuation(private val interceptor: HttpInterceptor, completion: ContinuationImpl) : ContinuationImpl(completion) {
  var spilledA: Any? = null

  var spilledB: Any? = null

  var spilledC: Any? = null

  var spilledD: Any? = null

  var spilledE: Any? = null

  var spilledF: Any? = null

  var response: Response? = null

  var result: Any? = null

  var label: Int = 0

  protected override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    // Sets the sign bit while keeping the step in the low bits; label 2 becomes Int.MIN_VALUE + 2.
    this.label = (this.label) or (Int.MIN_VALUE)
    // re-enters the interceptor's state machine with this continuation
    return (interceptor::intercept as (Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, null, this)
  }
}
