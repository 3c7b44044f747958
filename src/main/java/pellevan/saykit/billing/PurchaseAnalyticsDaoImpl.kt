/*
 * Stores and reads per-purchase tracking flags in table t4 through Room's suspending helper, one
 * statement per call. insert writes both flags as 0 or 1, and because of INSERT OR REPLACE it
 * overwrites the flags of a purchase id already stored; query returns that row or null.
 */
package pellevan.saykit.billing

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseAnalyticsDao
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics

/**
 * DAO for t4: c1 purchase id (the key), c2 tracked to SayKit's events, c3 tracked to the outside
 * services (0 or 1).
 */
internal class PurchaseAnalyticsDaoImpl(database: BillingDatabase_Impl) : PurchaseAnalyticsDao {
    private val __db: RoomDatabase = database

    /**
     * Runs as a write (not read-only) inside a transaction; use closes the statement even if step
     * throws.
     */
    override suspend fun insert(item: DbPurchaseAnalytics) = performSuspending(__db, false, true) { connection ->
        connection.prepare("INSERT OR REPLACE INTO t4 (c1, c2, c3) VALUES (?, ?, ?)").use {
            it.bindText(1, item.purchaseId)
            it.bindLong(2, if (item.isTrackedToDb) 1 else 0)
            it.bindLong(3, if (item.isTrackedToServices) 1 else 0)
            it.step()
        }
        Unit
    }

    override suspend fun query(purchaseId: String) = performSuspending(__db, true, false) { connection ->
        connection.prepare("SELECT * FROM t4 WHERE c1 = ?").use {
            it.bindText(1, purchaseId)
            // When no row matches, step returns false and the result is null; any nonzero flag
            // reads back as true.
            if (it.step()) {
                DbPurchaseAnalytics(
                    purchaseId = it.getText(getColumnIndexOrThrow(it, "c1")),
                    isTrackedToDb = it.getLong(getColumnIndexOrThrow(it, "c2")) != 0L,
                    isTrackedToServices = it.getLong(getColumnIndexOrThrow(it, "c3")) != 0L,
                )
            } else {
                null
            }
        }
    }
}
