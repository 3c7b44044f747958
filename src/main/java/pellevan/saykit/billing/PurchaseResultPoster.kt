package pellevan.saykit.billing

internal class PurchaseResultPoster(
    private val owner: PurchaseOwner,
    private val result: PurchaseFlowResult,
) {
    suspend fun post() {
        owner.deps.logger.log("SayPayPurchaseUiController", "postWebViewPurchaseResult", "result=$result")
        // When no result is pending, the result is only logged and then dropped.
        owner.pendingResult?.complete(result)
    }
}
