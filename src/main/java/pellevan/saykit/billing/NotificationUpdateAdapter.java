/*
 * Room update adapter for notification rows. createQuery gives an UPDATE matched on id, and bind
 * fills its twelve placeholders from one Notification entity. OR ABORT makes a constraint
 * violation abort the statement.
 */
package pellevan.saykit.billing;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationUpdateAdapter extends EntityDeleteOrUpdateAdapter {
    public NotificationUpdateAdapter(NotificationDaoImpl dao) {
    }

    @Override
    public String createQuery() {
        return "UPDATE OR ABORT `notifications` SET `id` = ?,`title` = ?,`message` = ?,`deeplink` = ?,`icon` = ?,`recurring` = ?,`trigger_type` = ?,`trigger` = ?,`added_at` = ?,`last_trigger_time` = ?,`next_trigger_time` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(SQLiteStatement statement, Object item) {
        Notification entity = (Notification) item;
        statement.bindText(1, entity.getId());
        statement.bindText(2, entity.getTitle());
        String message = entity.getMessage();
        // Missing optional text is bound as SQL NULL rather than as text. Message, deeplink and
        // icon all follow this pattern.
        if (message == null) {
            statement.bindNull(3);
        } else {
            statement.bindText(3, message);
        }
        String deeplink = entity.getDeeplink();
        if (deeplink == null) {
            statement.bindNull(4);
        } else {
            statement.bindText(4, deeplink);
        }
        String icon = entity.getIcon();
        if (icon == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, icon);
        }
        // SQLite has no boolean type, so recurring is stored as 1 or 0.
        statement.bindLong(6, (long) (entity.isRecurring() ? 1 : 0));
        // The trigger type is stored as its string value and the trigger itself as JSON text.
        statement.bindText(7, entity.getTriggerType().value);
        statement.bindText(8, entity.getTriggerJson());
        statement.bindLong(9, entity.getAddedAt());
        Long lastTriggerTime = entity.getLastTriggerTime();
        // A missing trigger time is bound as NULL, not 0, so it stays distinct from a real time of
        // zero.
        if (lastTriggerTime == null) {
            statement.bindNull(10);
        } else {
            statement.bindLong(10, lastTriggerTime.longValue());
        }
        Long nextTriggerTime2 = entity.getNextTriggerTime();
        if (nextTriggerTime2 == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, nextTriggerTime2.longValue());
        }
        // The same id fills both SET and WHERE, so this update never changes a row's id.
        statement.bindText(12, entity.getId());
    }
}
