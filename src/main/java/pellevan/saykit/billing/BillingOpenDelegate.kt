package pellevan.saykit.billing

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl

/**
 * Schema of the billing database at version 5: creates the seven tables of a new file, and Room
 * checks a migrated file against them. Each table is written once, as its columns, and both the
 * CREATE statement and the expected TableInfo come from that.
 */
internal class BillingOpenDelegate(private val db: BillingDatabase_Impl) :
    RoomOpenDelegate(5, IDENTITY_HASH, IDENTITY_HASH) {

    override fun createAllTables(connection: SQLiteConnection) {
        for (table in TABLES) {
            connection.execSQL(createSql(table))
        }
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        for (table in TABLES) {
            connection.execSQL("DROP TABLE IF EXISTS `${table.name}`")
        }
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        db.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * The first table that differs from its expected form fails the check, and Room reports the
     * message.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        for (table in TABLES) {
            val found = TableInfo.read(connection, table.name)
            if (table != found) {
                return ValidationResult(false, "${table.name}.\n Expected:\n$table\n Found:\n$found")
            }
        }
        return ValidationResult(true, null)
    }

    private companion object {
        /**
         * Room keeps this in room_master_table and refuses a file holding another: the md5 of the
         * seven CREATE statements below, joined by newlines.
         */
        const val IDENTITY_HASH = "22ac59e9adab49befec6aa05211e3715"

        fun column(name: String, type: String, notNull: Boolean = true, primaryKeyPosition: Int = 0, defaultValue: String? = null) =
            TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_ENTITY)

        fun table(name: String, vararg columns: TableInfo.Column) =
            TableInfo(name, columns.associateBy { it.name }, emptySet(), emptySet())

        /**
         * Columns in the order given, e.g. "`c4` TEXT" or "`c1` TEXT NOT NULL", then the primary key.
         */
        fun createSql(table: TableInfo): String {
            val columns = table.columns.values.map { column ->
                "`${column.name}` ${column.type}" +
                    (if (column.notNull) " NOT NULL" else "") +
                    (column.defaultValue?.let { " DEFAULT $it" } ?: "")
            }
            val key = table.columns.values.filter { it.primaryKeyPosition > 0 }.sortedBy { it.primaryKeyPosition }
                .joinToString(", ") { "`${it.name}`" }
            return "CREATE TABLE IF NOT EXISTS `${table.name}` (${columns.joinToString(", ")}, PRIMARY KEY($key))"
        }

        /**
         * t5 grew c8 in version 3 and t7 came in version 5 (Migration2To3, Migration4To5).
         */
        val TABLES = listOf(
            // DbFailedConfirmation: purchase token, product type code.
            table("t1", column("c1", "TEXT", primaryKeyPosition = 1), column("c2", "INTEGER")),
            // DbPurchaseValidation: purchase token, result code, validity flag (0/1/NULL), time in ms.
            table(
                "t2", column("c1", "TEXT", primaryKeyPosition = 1), column("c2", "INTEGER"),
                column("c3", "INTEGER", notNull = false), column("c4", "INTEGER"),
            ),
            // DbProductInfo: product id, product type code.
            table("t3", column("c1", "TEXT", primaryKeyPosition = 1), column("c2", "INTEGER")),
            // DbPurchaseAnalytics: purchase id, tracked to DB, tracked to services.
            table("t4", column("c1", "TEXT", primaryKeyPosition = 1), column("c2", "INTEGER"), column("c3", "INTEGER")),
            // DbPurchaseRequest: product id, added at (ms), store, product type, purchase id, offer,
            // placement, extra; product id, added at and store together are the key.
            table(
                "t5", column("c1", "TEXT", primaryKeyPosition = 1), column("c6", "INTEGER", primaryKeyPosition = 2),
                column("c7", "INTEGER", primaryKeyPosition = 3), column("c2", "INTEGER"),
                column("c3", "TEXT", notNull = false), column("c4", "TEXT", notNull = false),
                column("c5", "TEXT", notNull = false), column("c8", "TEXT", notNull = false, defaultValue = "NULL"),
            ),
            // DbAmazonPurchase: receipt id, product type, sku, term sku, confirmed flag (0/1/NULL),
            // purchase time (ms), user id.
            table(
                "t6", column("c1", "TEXT", primaryKeyPosition = 1), column("c2", "INTEGER"), column("c3", "TEXT"),
                column("c4", "TEXT", notNull = false), column("c5", "INTEGER", notNull = false),
                column("c6", "INTEGER"), column("c7", "TEXT"),
            ),
            // DbSayPayPurchase, as Migration4To5 creates it.
            table(
                "t7", column("c1", "TEXT"), column("c6", "INTEGER"), column("c2", "INTEGER"), column("c3", "TEXT"),
                column("c4", "TEXT", notNull = false), column("c5", "TEXT", primaryKeyPosition = 1),
                column("c7", "TEXT"), column("c8", "TEXT"), column("c9", "REAL"),
            ),
        )
    }
}
