/*
 * Checks that BillingDatabase opens database files left at older schema versions. Each test first
 * lets Room build the current file with one failed confirmation and closes it. Then it edits the
 * file with plain SQLite to look older, sets a lower version, and reopens it through Room, so the
 * migrations run on first access. Rows in tables the edits leave alone must survive, and migrated
 * tables must take current entities. A file whose schema still differs after migrating must fail
 * with an error that names the table.
 */
package pellevan.saykit.billing

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.billing.BillingProductType.Consumable
import pellevan.saykit.billing.BillingProductType.Subscription
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/** Older database files opened by the current version: Migration2To3, Migration4To5 and the schema check. */
@RunWith(RobolectricTestRunner::class)
class BillingMigrationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The file name is always the same, so the file fileAt edits is the one the test reopens.
     */
    private fun open() = Room.databaseBuilder(context, BillingDatabase::class.java, "billing.db").build()

    /**
     * A file the program made, taken back to [version]: without t7 (added in 5) and, with [oldT5],
     * t5 as it was before c8 (added in 3), holding one request.
     */
    private fun fileAt(version: Int, oldT5: Boolean) {
        // Creates the file in its current schema with a kept row that later shows no other table
        // lost data; Room is closed before the raw edits.
        open().apply { runBlocking { failedConfirmationDao().insert(DbFailedConfirmation("kept", Consumable)) } }.close()
        SQLiteDatabase.openDatabase(context.getDatabasePath("billing.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { file ->
            file.execSQL("DROP TABLE t7")
            if (oldT5) {
                file.execSQL("DROP TABLE t5")
                // This is t5's layout before c8: the same key of c1, c6 and c7, with no c8 column.
                file.execSQL("CREATE TABLE t5 (c1 TEXT NOT NULL, c6 INTEGER NOT NULL, c7 INTEGER NOT NULL, c2 INTEGER NOT NULL, c3 TEXT, c4 TEXT, c5 TEXT, PRIMARY KEY(c1, c6, c7))")
                // The values are the product id, the time in milliseconds, the store value and the
                // type code.
                file.execSQL("INSERT INTO t5 (c1, c6, c7, c2) VALUES (?, ?, ?, ?)", arrayOf("old", 1000, StoreType.Google.value, Subscription.code))
            }
            // The lowered version makes Room choose its migration path from this version on the
            // next open.
            file.version = version
        }
    }

    @Test
    fun migrates4To5CreatingSayPayTable() {
        fileAt(4, oldT5 = false)
        val db = open()
        runBlocking {
            // Writing and reading a SayPay purchase shows that t7 exists again in the layout the
            // entity expects.
            val purchase = DbSayPayPurchase("a", Consumable, ConfirmationState.Confirmed, "attempt", null, "tx", PurchaseStatus.Payment, "USD", 1f)
            db.sayPayPurchaseDao().insert(listOf(purchase))
            assertEquals(listOf(purchase), db.sayPayPurchaseDao().queryAll())
            assertEquals(DbFailedConfirmation("kept", Consumable), db.failedConfirmationDao().query("kept"))
        }
        db.close()
    }

    @Test
    fun migrates2To3AddingRequestExtra() {
        fileAt(2, oldT5 = true)
        val db = open()
        runBlocking {
            val dao = db.purchaseRequestDao()
            // The row written before c8 existed reads back with a null extra.
            assertNull(dao.queryLast("old", StoreType.Google)!!.extra)
            val request = DbPurchaseRequest("new", 2000.milliseconds, StoreType.Google, Subscription, null, null, null, "extra")
            dao.insert(request)
            assertEquals(request, dao.queryLast("new", StoreType.Google))
        }
        db.close()
    }

    @Test
    fun fileMissingAColumnIsRejectedAfterMigrating() {
        // Version 4 whose t5 lacks c8: no step from 4 adds it, so the schema check fails on t5.
        fileAt(4, oldT5 = true)
        val db = open()
        // The failure comes at the first DAO use, when Room opens, migrates and validates the
        // file, not at build().
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { db.failedConfirmationDao().queryAll() } }
        // The message names t5 as the table whose schema didn't match.
        assertTrue(error.message!!, error.message!!.contains("t5"))
        db.close()
    }
}
