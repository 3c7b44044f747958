/*
 * Abstract DAO for stored purchases that carry a confirmation state. It declares abstract queries,
 * inserts and state updates, and adds concrete helpers that fix the states they pass. The two
 * state helpers move rows between Confirmed and ConfirmationFailed, depending on whether the row's
 * transaction id is in the given list.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.billing.ConfirmationState
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

internal abstract class SayPayPurchaseDao {
    abstract suspend fun queryAll(): List<DbSayPayPurchase>

    abstract suspend fun queryAll(states: List<ConfirmationState>): List<DbSayPayPurchase>

    abstract suspend fun queryAllWithTransactionIds(transactionIds: List<String>): List<DbSayPayPurchase>

    abstract suspend fun queryByProductId(productId: String): List<DbSayPayPurchase>

    abstract suspend fun query(productId: String, states: List<ConfirmationState>): DbSayPayPurchase?

    abstract suspend fun query(productId: String, transactionId: String, states: List<ConfirmationState>): DbSayPayPurchase?

    abstract suspend fun insert(purchases: List<DbSayPayPurchase>)

    abstract suspend fun deleteAll()

    /**
     * currentState is the state a row must have to change; setStateIfNotIn below takes the same
     * arguments but targets ids outside the list.
     */
    abstract suspend fun setStateIfIn(transactionIds: List<String>, currentState: ConfirmationState, newState: ConfirmationState)

    abstract suspend fun setStateIfNotIn(transactionIds: List<String>, currentState: ConfirmationState, newState: ConfirmationState)

    abstract suspend fun updateState(transactionId: String, state: ConfirmationState)

    /**
     * Passes Confirmed as the state to match and ConfirmationFailed as the new one. Listed
     * transactions that were confirmed become failed.
     */
    suspend fun setConfirmationFailedIfConfirmedAndIn(transactionIds: List<String>) {
        setStateIfIn(transactionIds, ConfirmationState.Confirmed, ConfirmationState.ConfirmationFailed)
    }

    /**
     * The reverse move: ConfirmationFailed is the state to match and Confirmed the new one,
     * applied to ids not in the list. With ids ["a"], a failed row "b" becomes Confirmed and row
     * "a" stays failed.
     */
    suspend fun setConfirmedIfFailedAndNotIn(transactionIds: List<String>) {
        setStateIfNotIn(transactionIds, ConfirmationState.ConfirmationFailed, ConfirmationState.Confirmed)
    }

    /**
     * Wraps the single state in a one-element list and delegates to the list overload;
     * queryConfirmedPurchases builds on this.
     */
    suspend fun queryAll(state: ConfirmationState): List<DbSayPayPurchase> {
        return queryAll(listOf(state))
    }

    suspend fun queryConfirmedPurchases(): List<DbSayPayPurchase> = queryAll(ConfirmationState.Confirmed)

}
