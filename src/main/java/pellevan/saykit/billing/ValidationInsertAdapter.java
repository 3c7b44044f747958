package pellevan.saykit.billing;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation;

/**
 * Under INSERT OR REPLACE the newest result for a token (c1) replaces the one stored before.
 */
public final class ValidationInsertAdapter extends EntityInsertAdapter<DbPurchaseValidation> {
    public ValidationInsertAdapter(BillingPurchaseValidationDao dao) {
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `t2` (`c1`,`c2`,`c3`,`c4`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, DbPurchaseValidation validation) {
        statement.bindText(1, validation.getPurchaseToken());
        statement.bindLong(2, validation.getLastResult().code);
        // c3 keeps the nullable flag as 1, 0 or NULL.
        Boolean isValid = validation.isValidLastKnown();
        if (isValid == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, isValid.booleanValue() ? 1 : 0);
        }
        // c4 holds whole milliseconds.
        statement.bindLong(4, DurationInterop.inWholeMilliseconds(validation.getTimestamp()));
    }
}
