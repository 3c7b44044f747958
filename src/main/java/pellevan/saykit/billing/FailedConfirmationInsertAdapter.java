/*
 * Room insert adapter that writes a failed confirmation into t1, with the purchase token as c1 and
 * the product type's code as c2.
 */
package pellevan.saykit.billing;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation;

/**
 * Under INSERT OR REPLACE a second row for the same token (c1) replaces the first.
 */
public final class FailedConfirmationInsertAdapter extends EntityInsertAdapter<DbFailedConfirmation> {
    public FailedConfirmationInsertAdapter(FailedConfirmationDaoImpl dao) {
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `t1` (`c1`,`c2`) VALUES (?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, DbFailedConfirmation confirmation) {
        // Parameters are 1-based and follow the column order of createQuery; the type is stored as
        // its code, so Subscription becomes 2.
        statement.bindText(1, confirmation.getPurchaseToken());
        statement.bindLong(2, confirmation.getProductType().code);
    }
}
