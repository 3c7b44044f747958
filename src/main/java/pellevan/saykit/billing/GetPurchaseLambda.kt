/*
 * Logs the lookup parameters, then asks the purchase DAO for the record matching the product and
 * transaction, filtered by the given states; the result is untyped and may be null.
 */
package pellevan.saykit.billing

class GetPurchaseLambda(
    private val owner: BillingClientImpl,
    private val productId: String,
    private val transactionId: String,
    private val states: List<String>,
) {
    suspend operator fun invoke(): Any? {
        owner.deps.logger.log(tag = "SayPayStorage", message = "getPurchase", details = "productId=$productId transactionId=$transactionId states=$states")

        return owner.deps.purchaseDao.query(productId, transactionId, states)
    }
}
