/*
 * Exercises the Room DAOs of BillingDatabase, each test on a fresh in-memory database that is
 * closed afterwards. Tests write rows through a DAO and read them back. A few insert raw SQL rows
 * for cases the entities can't express, such as an unknown product type code or a request from
 * another store. Together they pin down each table's key and show that inserting a row with an
 * existing key replaces it. They also show how lists of ids filter queries and which rows the
 * batch state changes pick.
 */
package pellevan.saykit.billing

import androidx.room.Room
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.billing.BillingProductType.Consumable
import pellevan.saykit.billing.BillingProductType.NonConsumable
import pellevan.saykit.billing.BillingProductType.Subscription
import pellevan.saykit.billing.ConfirmationState.ConfirmationFailed
import pellevan.saykit.billing.ConfirmationState.Confirmed
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/** Tables t1, t2, t3, t5 and t7 through their DAO implementations, on the database Room builds. */
@RunWith(RobolectricTestRunner::class)
class BillingDaoTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BillingDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Runs raw SQL through Room's open helper, for rows the DAOs won't write; args bind to the ?
     * placeholders in order.
     */
    private fun sql(sql: String, vararg args: Any) = db.openHelper.writableDatabase.execSQL(sql, args)

    @Test
    fun failedConfirmationsAreKeyedByToken() = runBlocking {
        val dao = db.failedConfirmationDao()
        dao.insert(listOf(DbFailedConfirmation("a", Consumable), DbFailedConfirmation("b", Subscription)))
        // Rows are keyed by token alone, so this insert replaces a's type, from Consumable to
        // NonConsumable.
        dao.insert(DbFailedConfirmation("a", NonConsumable))
        assertEquals(setOf(DbFailedConfirmation("a", NonConsumable), DbFailedConfirmation("b", Subscription)), dao.queryAll().toSet())
        dao.delete("a")
        assertNull(dao.query("a"))
        // Deleting by entity matches on the token, so b goes even though the type passed differs
        // from the stored one.
        dao.delete(DbFailedConfirmation("b", Consumable))
        assertEquals(emptyList<DbFailedConfirmation>(), dao.queryAll())
    }

    @Test
    fun unknownProductTypeCodeFailsTheRead() {
        // Column c2 holds the product type code, and 99 maps to no type, so the read throws
        // IllegalStateException while the insert itself succeeds.
        sql("INSERT INTO t1 (c1, c2) VALUES (?, ?)", "a", 99)
        assertThrows(IllegalStateException::class.java) { runBlocking { db.failedConfirmationDao().query("a") } }
    }

    @Test
    fun validationIsReplacedPerTokenAndTimesReset() = runBlocking {
        val dao = db.validationDao()
        val b = DbPurchaseValidation("b", PurchaseValidationResult.Error, null, 2000.milliseconds)
        dao.insert(DbPurchaseValidation("a", PurchaseValidationResult.Verified, true, 1500.milliseconds))
        dao.insert(b)
        val a = DbPurchaseValidation("a", PurchaseValidationResult.Dropped, false, 3000.milliseconds)
        // This second a replaces the first completely, including its null-able flag and its time;
        // b is untouched.
        dao.insert(a)
        assertEquals(a, dao.get("a"))
        assertEquals(b, dao.get("b"))
        // resetAllTime sets every row's timestamp to zero in one call.
        dao.resetAllTime()
        assertEquals(listOf(Duration.ZERO, Duration.ZERO), listOf(dao.get("a")!!.timestamp, dao.get("b")!!.timestamp))
        dao.delete("a")
        assertNull(dao.get("a"))
    }

    @Test
    fun productInfoIsQueriedByListOfIds() = runBlocking {
        val dao = db.productInfoDao()
        dao.insert(listOf(DbProductInfo("p1", Consumable), DbProductInfo("p2", Subscription), DbProductInfo("p3", Subscription)))
        dao.insert(DbProductInfo("p1", NonConsumable))
        // Ids that are missing, like none, are skipped, and p1 comes back as replaced by the
        // second insert.
        assertEquals(setOf(DbProductInfo("p1", NonConsumable), DbProductInfo("p3", Subscription)), dao.query(listOf("p1", "p3", "none")).toSet())
        assertEquals(emptyList<DbProductInfo>(), dao.query(emptyList()))
    }

    /**
     * Builds a Google subscription request for productId at addedAtMs; only the id, the time and
     * extra vary between calls.
     */
    private fun request(productId: String, addedAtMs: Long, extra: String? = null) =
        DbPurchaseRequest(productId, addedAtMs.milliseconds, StoreType.Google, Subscription, null, "offer", null, extra)

    @Test
    fun purchaseRequestIsPickedByProductStoreAndTime() = runBlocking {
        val dao = db.purchaseRequestDao()
        dao.insert(request("a", 1000, extra = "x"))
        dao.insert(request("a", 2000))
        dao.insert(request("b", 3000))
        // queryLast picks the latest addedAt for the product and store: here 2000 beats 1000.
        assertEquals(request("a", 2000), dao.queryLast("a", StoreType.Google))
        // The row is chosen by product, store and addedAt, so only the 1000 ms row gets the token,
        // and the query by token finds it with its extra.
        dao.updatePurchaseId("a", StoreType.Google, 1000.milliseconds, "token")
        assertEquals(request("a", 1000, extra = "x").copy(purchaseId = "token"), dao.query("token", StoreType.Google))
        dao.delete("a", StoreType.Google, 2000.milliseconds)
        // With the 2000 ms row deleted, the 1000 ms row is the latest left.
        assertEquals(1000.milliseconds, dao.queryLast("a", StoreType.Google)!!.addedAt)
    }

    @Test
    fun deleteOldestKeepsTheNewestOfThatStore() = runBlocking {
        val dao = db.purchaseRequestDao()
        // The insert order is shuffled, so deleteOldest must go by addedAt and not by row order.
        for (time in listOf(3000L, 1000, 4000, 2000)) dao.insert(request("p$time", time))
        // A row of another store, c7 = 7, with time 0, older than every Google row; it must
        // survive.
        sql("INSERT INTO t5 (c1, c6, c7, c2) VALUES (?, ?, ?, ?)", "other", 0, 7, Consumable.code)
        // With 2, p1000 and p2000 are removed, and p3000 and p4000 stay.
        dao.deleteOldest(StoreType.Google, 2)
        val left = listOf("p1000", "p2000", "p3000", "p4000").filter { dao.queryLast(it, StoreType.Google) != null }
        assertEquals(listOf("p3000", "p4000"), left)
        val cursor = db.openHelper.readableDatabase.query("SELECT c1 FROM t5 WHERE c7 = ?", arrayOf(7))
        assertEquals(1, cursor.use { it.count })
    }

    /**
     * The tx string goes into the field read back as purchaseDate, and the tests use it as the
     * row's transaction key.
     */
    private fun sayPay(tx: String, productId: String, state: ConfirmationState, price: Float = 1.99f) =
        DbSayPayPurchase(productId, Consumable, state, "attempt-$tx", null, tx, PurchaseStatus.WebShop, "USD", price)

    @Test
    fun sayPayPurchasesAreKeyedByTransactionAndQueried() = runBlocking {
        val dao = db.sayPayPurchaseDao()
        val t1 = sayPay("t1", "a", Confirmed)
        val t2 = sayPay("t2", "a", ConfirmationFailed).copy(orderId = "order", source = PurchaseStatus.Payment)
        val t3 = sayPay("t3", "b", Confirmed).copy(source = PurchaseStatus.Unknown)
        dao.insert(listOf(sayPay("t1", "a", Confirmed, price = 5f), t2, t3))
        // t1 was first written at price 5; inserting it again at 1.99 replaces it, leaving one row
        // per transaction.
        dao.insert(listOf(t1))
        assertEquals(setOf(t1, t2, t3), dao.queryAll().toSet())
        assertEquals(setOf(t1, t2), dao.queryByProductId("a").toSet())
        assertEquals(setOf(t1, t3), dao.queryAll(Confirmed).toSet())
        assertEquals(setOf(t2, t3), dao.queryAllWithTransactionIds(listOf("t2", "t3")).toSet())
        // Without a transaction id, the query returns the row of product a whose state is in the
        // list, here t2.
        assertEquals(t2, dao.query("a", listOf(ConfirmationFailed)))
        assertEquals(t1, dao.query("a", "t1", listOf(Confirmed, ConfirmationFailed)))
        // t1 is Confirmed, so a state list without Confirmed finds nothing.
        assertNull(dao.query("a", "t1", listOf(ConfirmationFailed)))
        dao.updateState("t1", ConfirmationFailed)
        assertEquals(ConfirmationFailed, dao.queryByProductId("a").single { it.purchaseDate == "t1" }.state)
        dao.deleteAll()
        assertEquals(emptyList<DbSayPayPurchase>(), dao.queryAll())
    }

    @Test
    fun sayPayStatesMoveOnlyFromTheGivenStateAndByTheList() = runBlocking {
        val dao = db.sayPayPurchaseDao()
        dao.insert(listOf(sayPay("t1", "a", Confirmed), sayPay("t2", "a", Confirmed), sayPay("t3", "a", ConfirmationFailed)))
        // Sorting by transaction gives t1, t2 and t3 in order, so each list reads as one state per
        // row.
        suspend fun states() = dao.queryAll().sortedBy { it.purchaseDate }.map { it.state }

        // Only rows that are both Confirmed and listed move: t1 moves, t3 was already failed, and
        // t2 is not listed.
        dao.setConfirmationFailedIfConfirmedAndIn(listOf("t1", "t3"))
        assertEquals(listOf(ConfirmationFailed, Confirmed, ConfirmationFailed), states())
        // An empty list matches no row, so nothing changes.
        dao.setConfirmationFailedIfConfirmedAndIn(emptyList())
        assertEquals(listOf(ConfirmationFailed, Confirmed, ConfirmationFailed), states())
        // Failed rows that are not listed become Confirmed: t3 moves, and t1 stays failed.
        dao.setConfirmedIfFailedAndNotIn(listOf("t1"))
        assertEquals(listOf(ConfirmationFailed, Confirmed, Confirmed), states())
        // An empty list excludes nothing: every ConfirmationFailed row moves.
        dao.setConfirmedIfFailedAndNotIn(emptyList())
        assertEquals(listOf(Confirmed, Confirmed, Confirmed), states())
    }
}
