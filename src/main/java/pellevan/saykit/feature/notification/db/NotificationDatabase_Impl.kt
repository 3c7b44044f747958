/*
 * Gives Room the concrete database for the notifications table. The open delegate creates the
 * table from CREATE_SQL on a new file, drops it when Room asks, and starts the invalidation
 * tracker on each open. Schema validation reads the live table and compares it with TABLE, so a
 * change to CREATE_SQL also needs a change to TABLE and to the version and hash given to
 * RoomOpenDelegate. There are no migrations. The DAO is built once per database instance.
 */
package pellevan.saykit.feature.notification.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import pellevan.saykit.billing.NotificationDaoImpl

/**
 * The Room implementation of NotificationDatabase at version 1: one table, created from CREATE_SQL
 * and checked against TABLE.
 */
internal class NotificationDatabase_Impl : NotificationDatabase() {
    /**
     * Built on the first call and then reused, so every caller of notificationDao gets the same
     * NotificationDaoImpl, bound to this database.
     */
    private val _notificationDao: NotificationDao by lazy { NotificationDaoImpl(this) }

    override fun notificationDao(): NotificationDao = _notificationDao

    /**
     * Schema version 1; IDENTITY_HASH is passed as both the identity hash and the legacy hash.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
        // IF NOT EXISTS means that running this on a file that already has the table leaves its
        // rows untouched.
        override fun createAllTables(connection: SQLiteConnection) = connection.execSQL(CREATE_SQL)

        // Drops the only table CREATE_SQL makes, so createAllTables can build it again from
        // nothing.
        override fun dropAllTables(connection: SQLiteConnection) =
            connection.execSQL("DROP TABLE IF EXISTS `$TABLE_NOTIFICATIONS`")

        override fun onCreate(connection: SQLiteConnection) {
        }

        // Room can report changes to the notifications table only after the tracker has been set
        // up on this connection.
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

        override fun onPreMigrate(connection: SQLiteConnection) {
        }

        override fun onPostMigrate(connection: SQLiteConnection) {
        }

        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
            // Reads the columns, foreign keys and indices the file actually has.
            val found = TableInfo.read(connection, TABLE_NOTIFICATIONS)
            // Equality with TABLE covers name, columns, foreign keys and indices. On a mismatch
            // the message holds both listings, and Room refuses to open the database.
            return if (found == TABLE) ValidationResult(true, null)
            else ValidationResult(false, "$TABLE_NOTIFICATIONS.\n Expected:\n$TABLE\n Found:\n$found")
        }
    }

    /**
     * Empty, because the schema exists only at version 1.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    /**
     * Observes only the notifications table, with no shadow tables or views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), TABLE_NOTIFICATIONS)

    /**
     * false because the table has no foreign keys, so the clear needs no foreign-key handling.
     */
    override fun clearAllTables() = performClear(false, TABLE_NOTIFICATIONS)

    /**
     * The DAO is registered with no required type converters.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
        mutableMapOf(NotificationDao::class to emptyList())

    override fun getRequiredAutoMigrationSpecClasses(): MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()

    private companion object {
        // Column names, types, nullability and the primary key here must match TABLE; otherwise
        // onValidateSchema rejects the table this statement created.
        const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, " +
            "`message` TEXT, `deeplink` TEXT, `icon` TEXT, `recurring` INTEGER NOT NULL, `trigger_type` TEXT NOT NULL, " +
            "`trigger` TEXT NOT NULL, `added_at` INTEGER NOT NULL, `last_trigger_time` INTEGER, " +
            "`next_trigger_time` INTEGER, PRIMARY KEY(`id`))"

        /**
         * Room keeps this in room_master_table and refuses a file holding another: the md5 of CREATE_SQL.
         */
        const val IDENTITY_HASH = "a21875dd5c8be9baa7712f2a872a7362"

        // Every column gets no default value and is marked as coming from the entity. A
        // primaryKeyPosition of 0 means the column is not part of the key.
        fun column(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int = 0) =
            TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY)

        // Columns are keyed by name. The two empty sets mean no foreign keys and no indices,
        // matching CREATE_SQL, which declares neither.
        val TABLE = TableInfo(
            TABLE_NOTIFICATIONS,
            listOf(
                column("id", "TEXT", true, primaryKeyPosition = 1), column("title", "TEXT", true),
                column("message", "TEXT", false), column("deeplink", "TEXT", false), column("icon", "TEXT", false),
                column("recurring", "INTEGER", true), column("trigger_type", "TEXT", true), column("trigger", "TEXT", true),
                column("added_at", "INTEGER", true), column("last_trigger_time", "INTEGER", false),
                column("next_trigger_time", "INTEGER", false),
            ).associateBy { it.name },
            emptySet(),
            emptySet(),
        )
    }
}
