/*
 * Keeps purchase requests in table t5 and maps its rows to DbPurchaseRequest. Writes go through
 * write, which runs in a transaction and returns nothing. Reads go through readFirst, which is
 * read-only, keeps only the first row and maps it with toRequest. bindKey binds the key columns in
 * the fixed order product id, store code, addedAt, so every keyed statement must list c1, c7, c6
 * in that placeholder order.
 */
package pellevan.saykit.billing

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

/**
 * DAO for t5. A row is picked by product id (c1), store (c7) and addedAt (c6, whole
 * milliseconds); every value goes in as a bound parameter.
 */
internal class PurchaseRequestDaoImpl(database: BillingDatabase_Impl) : PurchaseRequestDao {
    private val __db: RoomDatabase = database
    private val insertAdapter = PurchaseRequestInsertAdapter(this)

    override suspend fun insert(item: DbPurchaseRequest) = performSuspending(__db, false, true) { connection ->
        insertAdapter.insert(connection, item)
    }

    /**
     * purchaseId takes placeholder 1, so bindKey starts at 2: product id at 2, store at 3, addedAt
     * at 4. A null purchaseId clears c3.
     */
    override suspend fun updatePurchaseId(productId: String, store: StoreType, addedAt: Duration, purchaseId: String?) =
        write("UPDATE t5 SET c3 = ? WHERE c1 = ? AND c7 = ? AND c6 = ?") {
            if (purchaseId == null) bindNull(1) else bindText(1, purchaseId)
            bindKey(2, productId, store, addedAt)
        }

    /**
     * Several rows may share a purchase id and store; readFirst returns whichever one SQLite
     * yields first, or null.
     */
    override suspend fun query(purchaseId: String, store: StoreType) =
        readFirst("SELECT * FROM t5 WHERE c3 = ? AND c7 = ?") {
            bindText(1, purchaseId)
            bindLong(2, store.value.toLong())
        }

    /**
     * The newest request (largest addedAt) for the product in that store.
     */
    override suspend fun queryLast(productId: String, store: StoreType) =
        readFirst("SELECT * FROM t5 WHERE c1 = ? AND c7 = ? ORDER BY c6 DESC LIMIT 1") {
            bindText(1, productId)
            bindLong(2, store.value.toLong())
        }

    override suspend fun delete(productId: String, store: StoreType, addedAt: Duration) =
        write("DELETE FROM t5 WHERE c1 = ? AND c7 = ? AND c6 = ?") { bindKey(1, productId, store, addedAt) }

    /**
     * Keeps the numberToKeep newest requests of the store (by addedAt) and deletes the others;
     * rows of other stores stay.
     */
    override suspend fun deleteOldest(store: StoreType, numberToKeep: Int) =
        write("DELETE FROM t5 WHERE c7 = ? AND rowid NOT IN (SELECT rowid FROM t5 WHERE c7 = ? ORDER BY c6 DESC LIMIT ?)") {
            // Both c7 placeholders get the same store. With 5 rows in the store and numberToKeep
            // 3, the 2 with the smallest c6 are deleted; numberToKeep 0 deletes all of them, and a
            // negative value deletes none, since SQLite reads a negative LIMIT as no limit.
            bindLong(1, store.value.toLong())
            bindLong(2, store.value.toLong())
            bindLong(3, numberToKeep.toLong())
        }

    private suspend fun write(sql: String, bind: SQLiteStatement.() -> Unit) = performSuspending(__db, false, true) { connection ->
        connection.prepare(sql).use { it.bind(); it.step() }
        Unit
    }

    private suspend fun readFirst(sql: String, bind: SQLiteStatement.() -> Unit) = performSuspending(__db, true, false) { connection ->
        connection.prepare(sql).use { if (it.apply(bind).step()) it.toRequest() else null }
    }

    private fun SQLiteStatement.bindKey(first: Int, productId: String, store: StoreType, addedAt: Duration) {
        bindText(first, productId)
        bindLong(first + 1, store.value.toLong())
        // Any sub-millisecond part of addedAt is dropped, matching the unit in which toRequest
        // reads c6 back.
        bindLong(first + 2, addedAt.inWholeMilliseconds)
    }

    private fun SQLiteStatement.toRequest(): DbPurchaseRequest {
        // text maps SQL NULL to null; code reads the column as a long and narrows it to Int.
        fun text(column: String) = getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getText(it) }
        fun code(column: String) = getLong(getColumnIndexOrThrow(this, column)).toInt()
        // A store code or product type code with no match throws IllegalStateException instead of
        // yielding a partial row.
        val store = code("c7").let { code -> StoreType.values().firstOrNull { it.value == code } }
            ?: error("Expected NON-NULL 'pellevan.saykit.billing.StoreType', but it was NULL.")
        val productType = ProductTypeConverter.findByCode(code("c2"))
            ?: error("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.")
        return DbPurchaseRequest(
            productId = text("c1")!!,
            addedAt = getLong(getColumnIndexOrThrow(this, "c6")).milliseconds,
            store = store,
            productType = productType,
            purchaseId = text("c3"),
            offer = text("c4"),
            placement = text("c5"),
            extra = text("c8"),
        )
    }
}
