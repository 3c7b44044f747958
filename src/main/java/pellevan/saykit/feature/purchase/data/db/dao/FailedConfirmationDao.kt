/*
 * Holds the failed confirmations: rows go in singly or in bulk, are read by token or all at once,
 * and are removed by token, by row or all together.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation

/**
 * Purchase tokens whose confirmation failed, keyed by token.
 */
internal interface FailedConfirmationDao {
    suspend fun insert(items: List<DbFailedConfirmation>)
    suspend fun insert(item: DbFailedConfirmation)
    suspend fun delete(purchaseToken: String)
    suspend fun delete(item: DbFailedConfirmation)
    suspend fun deleteAll()
    suspend fun query(purchaseToken: String): DbFailedConfirmation?
    suspend fun queryAll(): List<DbFailedConfirmation>
}
