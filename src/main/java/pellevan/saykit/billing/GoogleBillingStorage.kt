/*
 * Reads and writes the failed-confirmation rows through the repository's DAO. add and complete log
 * their input, then insert one row or delete by token. The two action classes are suspend
 * functions of a CoroutineScope: one rewrites the whole table from a list, the other reads every
 * row back as a mutable list.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation

/**
 * The Google store's failed confirmations (t1), kept by FailedConfirmationRepository: a purchase
 * the game accepted whose acknowledge or consume failed, retried later (PurchaseSync).
 */
internal suspend fun FailedConfirmationRepository.getFailedConfirmation(purchaseToken: String) =
    AcknowledgePurchaseAction(this, purchaseToken).run()

internal suspend fun FailedConfirmationRepository.addFailedConfirmation(item: DbFailedConfirmation) {
    logger.log("GoogleBillingStorage", "addFailedConfirmation", "input=$item")
    failedConfirmationDao.insert(item)
}

/**
 * productType goes only to the log. The row is deleted by token alone.
 */
internal suspend fun FailedConfirmationRepository.completeConfirmation(purchaseToken: String, productType: BillingProductType) {
    logger.log("GoogleBillingStorage", "completeConfirmation", "purchaseToken=$purchaseToken type=$productType")
    failedConfirmationDao.delete(purchaseToken)
}

/**
 * Replaces the stored failed confirmations with items.
 */
internal class SaveConfirmationsAction(
    private val repository: FailedConfirmationRepository,
    private val items: List<DbFailedConfirmation>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // deleteAll runs before insert, so only the given items remain afterwards. An empty items
        // list leaves the table empty.
        repository.failedConfirmationDao.deleteAll()
        repository.failedConfirmationDao.insert(items)
    }
}

internal class LoadConfirmationsAction(
    private val repository: FailedConfirmationRepository,
) : suspend (CoroutineScope) -> MutableList<DbFailedConfirmation> {
    /**
     * The result is mutable, so callers can edit the loaded list in place.
     */
    override suspend fun invoke(scope: CoroutineScope) = repository.failedConfirmationDao.queryAll().toMutableList()
}
