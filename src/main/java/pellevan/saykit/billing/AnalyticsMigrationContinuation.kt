/*
 * Moves analytics events from an old database into the current one, then closes the old database
 * and deletes its file. Events whose payload cannot be converted are dropped. The result is the
 * return value of deleteDatabase, not whether any events were copied.
 */
package pellevan.saykit.billing

import androidx.room.withTransaction
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.feature.analytics.database.EventEntity

/**
 * Migrates analytics events from old database to the new database if needed
 */
internal suspend fun AnalyticsDatabaseHolder.migrateIfNeeded(databaseName: String): Boolean {
    val oldEvents = host.oldDatabase.eventsDao().getAllEvents(13001)
    // migrated events are dated one day back
    val createdAt = System.currentTimeMillis() - 1.toDuration(DurationUnit.DAYS).inWholeMilliseconds
    val migratedItems = oldEvents.mapNotNull { oldEvent ->
        oldEvent.toPayload()?.let { payload -> EventEntity(payload, createdAt) }
    }
    host.logger.d("[AnalyticsDatabaseMigrator][migrateIfNeeded] migrated items=${migratedItems.size}")
    if (migratedItems.isNotEmpty()) {
        // All inserts run in one Room transaction, so the copy either lands as a whole or not at
        // all, and logging is turned off for each insert.
        host.analyticsDatabase.withTransaction {
            for (item in migratedItems) {
                deposit(EventEntity(payload = item.payload, createdAt = item.createdAt), log = false)
            }
        }
    }

    // The old database is closed before its file is deleted, even when nothing was migrated.
    host.oldDatabase.close()
    return host.context.deleteDatabase(databaseName)
}
