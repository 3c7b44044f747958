/*
 * Logs a web purchase result, then completes the controller's pending result with it.
 */
package pellevan.saykit.billing

internal class PurchaseResultPoster(
    private val owner: SayPayPurchaseUiController,
    private val result: WebPurchaseResult,
) {
    suspend fun post() {
        owner.deps.logger.log("SayPayPurchaseUiController", "postWebViewPurchaseResult", "result=$result")
        // Nothing is completed when no result is pending.
        owner.pendingResult?.complete(result)
    }
}
