/*
 * Logs a new confirmation state for one transaction id, then stores it through the purchase DAO.
 */
package pellevan.saykit.billing

internal class PurchaseStateSaver(
    private val owner: BillingClientImpl,
    private val transactionId: String,
    private val state: ConfirmationState,
) {
    suspend fun save() {
        owner.deps.logger.log("SayPayStorage", "setPurchaseState", "transactionId=$transactionId state=$state")
        // The log line is written before the update, so it appears even if the update fails.
        owner.deps.purchaseDao.updateState(transactionId, state)
    }
}
