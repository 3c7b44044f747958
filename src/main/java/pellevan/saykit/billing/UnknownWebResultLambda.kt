/*
 * Logs an unrecognised web payment result, naming its product id, plus the pending purchase's
 * attempt id, or null.
 */
package pellevan.saykit.billing

class UnknownWebResultLambda(
    private val owner: SayPayPurchaseViewModel,
    private val webResult: WebPaymentResponse
) {
    suspend fun invoke() {
        this.owner.analytics.logWebResult("Unknown web result: ${webResult.productId}", "purchase", "purchase", this.owner.pendingPurchase?.attemptId)
    }
}
