/*
 * Room delete adapter that removes a failed confirmation from table t1. It matches column c1
 * against the entity's purchase token, which is bound to the only placeholder.
 */
package pellevan.saykit.billing;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation;

public final class FailedConfirmationDeleteAdapter extends EntityDeleteOrUpdateAdapter<DbFailedConfirmation> {
    @Override
    public String createQuery() {
        return "DELETE FROM `t1` WHERE `c1` = ?";
    }

    @Override
    public void bind(SQLiteStatement sQLiteStatement, DbFailedConfirmation dbFailedConfirmation) {
        sQLiteStatement.bindText(1, dbFailedConfirmation.getPurchaseToken());
    }
}
