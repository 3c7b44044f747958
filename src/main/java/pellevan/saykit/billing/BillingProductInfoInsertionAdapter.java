package pellevan.saykit.billing;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo;

/**
 * Under INSERT OR REPLACE a product id (c1) stored again gets the new type.
 */
public final class BillingProductInfoInsertionAdapter extends EntityInsertAdapter<DbProductInfo> {
    public BillingProductInfoInsertionAdapter(BillingProductInfoDaoImpl dao) {
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `t3` (`c1`,`c2`) VALUES (?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, DbProductInfo info) {
        statement.bindText(1, info.getId());
        statement.bindLong(2, info.getType().code);
    }
}
