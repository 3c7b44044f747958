/*
 * Room delete adapter for event rows. Its query deletes from EVENTS by id, and bind fills that
 * single placeholder with the entity's id.
 */
package pellevan.saykit.billing;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.analytics.database.EventEntity;

public final class EventDeleteAdapter extends EntityDeleteOrUpdateAdapter<EventEntity> {
    @Override
    public String createQuery() {
        return "DELETE FROM `EVENTS` WHERE `id` = ?";
    }

    @Override
    public void bind(SQLiteStatement sQLiteStatement, EventEntity eventEntity) {
        sQLiteStatement.bindLong(1, eventEntity.getId());
    }
}
