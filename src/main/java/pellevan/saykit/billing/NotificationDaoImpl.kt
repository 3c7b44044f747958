/*
 * Stores Notification rows in the notifications table through Room's suspending connection API.
 * Every write runs in a writing transaction: write prepares one statement, binds values and steps
 * it once, and update hands the row to NotificationUpdateAdapter. Reads run read-only without a
 * transaction and map each row back by column name.
 */
package pellevan.saykit.billing

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import pellevan.saykit.feature.notification.db.NotificationDao
import pellevan.saykit.feature.notification.db.NotificationDatabase
import pellevan.saykit.feature.notification.model.Notification

/**
 * Room DAO of the notifications table; every value goes in as a bound parameter.
 */
internal class NotificationDaoImpl(database: NotificationDatabase) : NotificationDao {
    private val __db: RoomDatabase = database
    private val updateAdapter = NotificationUpdateAdapter(this)

    /**
     * INSERT OR REPLACE overwrites an existing id whole, so insert also acts as an upsert.
     */
    override suspend fun insert(notification: Notification) = write(
        "INSERT OR REPLACE INTO `notifications` (`id`,`title`,`message`,`deeplink`,`icon`,`recurring`,`trigger_type`," +
            "`trigger`,`added_at`,`last_trigger_time`,`next_trigger_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
    ) {
        bindText(1, notification.id)
        bindText(2, notification.title)
        bindTextOrNull(3, notification.message)
        bindTextOrNull(4, notification.deeplink)
        bindTextOrNull(5, notification.icon)
        // Stored as 1 or 0. On reading, any nonzero value counts as recurring.
        bindLong(6, if (notification.isRecurring) 1 else 0)
        bindText(7, notification.triggerType.value)
        bindText(8, notification.triggerJson)
        bindLong(9, notification.addedAt)
        bindLongOrNull(10, notification.lastTriggerTime)
        bindLongOrNull(11, notification.nextTriggerTime)
    }

    override suspend fun update(notification: Notification) = performSuspending(__db, false, true) { connection ->
        updateAdapter.handle(connection, notification)
        Unit
    }

    override suspend fun getAll(): List<Notification> = performSuspending(__db, true, false) { connection ->
        connection.prepare("SELECT * FROM `notifications`").use { statement ->
            generateSequence { if (statement.step()) statement.toNotification() else null }.toList()
        }
    }

    override suspend fun getFirstId(): String = performSuspending(__db, true, false) { connection ->
        connection.prepare("SELECT `id` FROM `notifications` LIMIT 1").use { if (it.step()) it.getText(0) else "" }
    }

    override suspend fun delete(id: String): Int = performSuspending(__db, false, true) { connection ->
        connection.prepare("DELETE FROM `notifications` WHERE `id` = ?").use { it.bindText(1, id); it.step() }
        // SQLite's changes() counts rows touched by the last statement on this connection. It must
        // follow the DELETE on the same connection. 0 means no row had that id.
        connection.prepare("SELECT changes()").use { it.step(); it.getLong(0).toInt() }
    }

    /**
     * Empty bind block: the statement has no parameters.
     */
    override suspend fun deleteAll() = write("DELETE FROM `notifications`") {}

    /**
     * Steps once, which is enough for statements that return no rows.
     */
    private suspend fun write(sql: String, bind: SQLiteStatement.() -> Unit) = performSuspending(__db, false, true) { connection ->
        connection.prepare(sql).use { it.bind(); it.step() }
        Unit
    }

    private fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) =
        if (value == null) bindNull(index) else bindText(index, value)

    private fun SQLiteStatement.bindLongOrNull(index: Int, value: Long?) =
        if (value == null) bindNull(index) else bindLong(index, value)

    private fun SQLiteStatement.toNotification(): Notification {
        // Columns are looked up by name, so SELECT * works in any column order. A missing column
        // throws.
        fun text(column: String) = getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getText(it) }
        fun long(column: String) = getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getLong(it) }
        // The !! on required columns makes a NULL there throw instead of building a partial
        // Notification.
        return Notification(
            id = text("id")!!,
            title = text("title")!!,
            message = text("message"),
            deeplink = text("deeplink"),
            icon = text("icon"),
            isRecurring = long("recurring") != 0L,
            triggerType = TriggerType.of(text("trigger_type")!!),
            triggerJson = text("trigger")!!,
            addedAt = long("added_at")!!,
            lastTriggerTime = long("last_trigger_time"),
            nextTriggerTime = long("next_trigger_time"),
        )
    }
}
