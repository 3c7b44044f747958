/*
 * Looks up a stored failed purchase confirmation by purchase token through the DAO, logging the
 * token first. The DAO's nullable result is returned unchanged.
 */
package pellevan.saykit.billing

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation

internal class AcknowledgePurchaseAction(
    private val storage: FailedConfirmationRepository,
    private val purchaseToken: String,
) {
    suspend fun run(): DbFailedConfirmation? {
        storage.logger.log(
            "GoogleBillingStorage",
            "getFailedConfirmation",
            "purchaseToken=$purchaseToken",
        )
        return storage.failedConfirmationDao.query(purchaseToken)
    }
}
