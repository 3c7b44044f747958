package pellevan.saykit.billing

/**
 * The backend's answer on a purchase: verified (with the store's order id), refused (dropped), or
 * none to be had (error: asked again later).
 */
sealed class VerificationResult

class VerifiedState(val orderId: String?) : VerificationResult()

object ErrorResult : VerificationResult()

object DroppedResult : VerificationResult()

/**
 * Why failed confirmations are retried.
 */
enum class RetryReason { Init, Restore }

/**
 * How a retry of failed confirmations ended.
 */
sealed class RetryResult

object NothingToRetry : RetryResult()

object PermanentFailure : RetryResult()

object GracefulFailure : RetryResult()
