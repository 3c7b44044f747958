/*
 * Reports the error to the owner and waits for the returned job, if any.
 */
package pellevan.saykit.billing

class JobJoinLambda(
    private val owner: AdBlockDetector,
    private val placement: String?,
    private val error: Throwable?,
) {
    suspend fun run() {
        owner.reportError(placement, error)?.join()
    }
}
