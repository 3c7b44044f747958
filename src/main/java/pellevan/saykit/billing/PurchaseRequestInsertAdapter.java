/*
 * Binds a purchase request entity to a Room insert statement. createQuery gives the SQL, and bind
 * fills its eight placeholders from the entity's getters. Nullable fields become SQL NULL, so a
 * missing value is stored as NULL instead of a default.
 */
package pellevan.saykit.billing;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import kotlin.time.Duration;

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest;

public final class PurchaseRequestInsertAdapter extends EntityInsertAdapter {
    /**
     * The DAO argument is not kept, so the adapter depends only on the statement and entity it is
     * given.
     */
    public PurchaseRequestInsertAdapter(PurchaseRequestDaoImpl purchaseRequestDaoImpl) {
    }

    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        DbPurchaseRequest dbPurchaseRequest = (DbPurchaseRequest) obj;
        // The product ID is bound with no null check, unlike the other text fields.
        statement.bindText(1, dbPurchaseRequest.getProductId());
        // The added-at duration is stored as whole milliseconds, so 90 seconds is bound as 90000
        // and any sub-millisecond part is dropped.
        Duration duration = DurationInterop.box(dbPurchaseRequest.getAddedAt());
        Integer productTypeValue = null;
        Long millis;
        if (duration != null) {
            millis = DurationInterop.inWholeMilliseconds(DurationInterop.unbox(duration));
        } else {
            millis = null;
        }
        if (millis == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, millis);
        }
        Integer storeValue = NullableIntUtil.valueOrNull(dbPurchaseRequest.getStore());
        if (storeValue == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, storeValue.intValue());
        }
        BillingProductType productType = dbPurchaseRequest.getProductType();
        if (productType != null) {
            // The product type is stored as its integer code, and a null product type binds NULL.
            productTypeValue = productType.code;
        }
        if (productTypeValue == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, productTypeValue.intValue());
        }
        String purchaseId = dbPurchaseRequest.getPurchaseId();
        if (purchaseId == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, purchaseId);
        }
        String offer = dbPurchaseRequest.getOffer();
        if (offer == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, offer);
        }
        String placement = dbPurchaseRequest.getPlacement();
        if (placement == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, placement);
        }
        String extra = dbPurchaseRequest.getExtra();
        if (extra == null) {
            statement.bindNull(8);
            return;
        }
        statement.bindText(8, extra);
    }

    @Override
    public final String createQuery() {
        // INSERT OR REPLACE deletes any row that conflicts on a unique key and inserts the new
        // one, so saving a request twice keeps one row.
        return "INSERT OR REPLACE INTO `t5` (`c1`,`c6`,`c7`,`c2`,`c3`,`c4`,`c5`,`c8`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
