/*
 * Wraps one call to RetryUtils.retryWithBackoff and returns its result.
 */
package pellevan.saykit.billing

class DoubleArgContinuation {
    suspend fun resume() = RetryUtils.retryWithBackoff(maxRetries = 0.0, initialDelay = 0.0, task = null)
}
