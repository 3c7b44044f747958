/*
 * Room insert adapter that writes a DbSayPayPurchase into t7 using INSERT OR REPLACE, so a row
 * conflicting on a unique constraint is replaced. Binding fills each placeholder in query order
 * and converts enums to stored codes or names.
 */
package pellevan.saykit.billing;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import kotlin.NoWhenBranchMatchedException;

import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase;

public final class PurchaseInsertAdapter extends EntityInsertAdapter<DbSayPayPurchase> {
    public final SayPayPurchaseDaoImpl converters;

    public PurchaseInsertAdapter(SayPayPurchaseDaoImpl sayPayPurchaseDaoImpl) {
        this.converters = sayPayPurchaseDaoImpl;
    }

    @Override
    public String createQuery() {
        // Placeholders follow the listed column order, not c1 to c9, so index 2 fills c6 and index
        // 3 fills c2; bind must keep this order.
        return "INSERT OR REPLACE INTO `t7` (`c1`,`c6`,`c2`,`c3`,`c4`,`c5`,`c7`,`c8`,`c9`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement sQLiteStatement, DbSayPayPurchase dbSayPayPurchase) {
        Integer num;
        sQLiteStatement.bindText(1, dbSayPayPurchase.getId());
        BillingProductType productType = dbSayPayPurchase.getProductType();
        // A null product type stores SQL NULL; otherwise its numeric code is stored.
        if (productType != null) {
            num = Integer.valueOf(productType.code);
        } else {
            num = null;
        }
        if (num == null) {
            sQLiteStatement.bindNull(2);
        } else {
            sQLiteStatement.bindLong(2, num.intValue());
        }
        // The state goes through PurchaseStateConverter, and a null code from it stores SQL NULL.
        Integer num3 = PurchaseStateConverter.toCode(dbSayPayPurchase.getState());
        if (num3 == null) {
            sQLiteStatement.bindNull(3);
        } else {
            sQLiteStatement.bindLong(3, num3.intValue());
        }
        sQLiteStatement.bindText(4, dbSayPayPurchase.getProductId());
        String orderId = dbSayPayPurchase.getOrderId();
        if (orderId == null) {
            sQLiteStatement.bindNull(5);
        } else {
            sQLiteStatement.bindText(5, orderId);
        }
        sQLiteStatement.bindText(6, dbSayPayPurchase.getPurchaseDate());
        // The source is stored by name, chosen from its ordinal: 0 is Payment, 1 WebShop and 2
        // Unknown. Any other ordinal throws NoWhenBranchMatchedException, so a new enum entry
        // needs a branch here.
        int ordinal = dbSayPayPurchase.getSource().ordinal();
        String source;
        if (ordinal == 0) {
            source = "Payment";
        } else if (ordinal == 1) {
            source = "WebShop";
        } else if (ordinal == 2) {
            source = "Unknown";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        sQLiteStatement.bindText(7, source);
        sQLiteStatement.bindText(8, dbSayPayPurchase.getCurrency());
        sQLiteStatement.bindDouble(9, dbSayPayPurchase.getPrice());
    }
}
