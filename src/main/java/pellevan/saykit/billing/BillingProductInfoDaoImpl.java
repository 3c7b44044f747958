/*
 * Stores product-info rows in a Room database and looks them up by product id. Both insert
 * overloads run the shared insertion adapter through DBUtil.performSuspending on a writable
 * connection inside a transaction. The query builds an IN clause with one placeholder per id and
 * binds each id. It then maps each row to a DbProductInfo, turning the stored integer code back
 * into a product type.
 */
package pellevan.saykit.billing;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao;
import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo;

public final class BillingProductInfoDaoImpl implements BillingProductInfoDao {
    public final RoomDatabase __db;

    /**
     * Shared by both insert overloads. The constructor builds it with this DAO passed in, after
     * __db is set.
     */
    public final BillingProductInfoInsertionAdapter insertionAdapter;

    public final ProductTypeConverter converter = new ProductTypeConverter();

    public BillingProductInfoDaoImpl(final BillingDatabase_Impl __db) {
        this.__db = __db;
        this.insertionAdapter = new BillingProductInfoInsertionAdapter(this);
    }

    /**
     * A result of COROUTINE_SUSPENDED is returned as is so the coroutine machinery resumes the
     * caller later. Any other result means the write finished without suspending, and Unit is
     * returned.
     */
    @Override
    public Object insert(final List<DbProductInfo> infos,
            final Continuation<? super Unit> $completion) {
        final Object result = DBUtil.performSuspending(__db, false, true, (_connection) -> {
            insertionAdapter.insert(_connection, infos);
            return Unit.INSTANCE;
        }, $completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /**
     * Follows the same flow as the list overload, but for a single row.
     */
    @Override
    public Object insert(final DbProductInfo info, final Continuation<? super Unit> $completion) {
        final Object result = DBUtil.performSuspending(__db, false, true, (_connection) -> {
            insertionAdapter.insert(_connection, info);
            return Unit.INSTANCE;
        }, $completion);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object query(final List<String> productIds,
            final Continuation<? super List<DbProductInfo>> $completion) {
        // Example: ids ["a","b","c"] produce SELECT * FROM t3 WHERE c1 IN (?,?,?) with the ids
        // bound to positions 1 to 3. An empty list adds no placeholders and binds nothing.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * FROM t3 WHERE c1 IN (");
        final int _inputSize = productIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Runs on a read-only connection without a transaction. The value from performSuspending,
        // including COROUTINE_SUSPENDED, is returned unchanged.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // SQLite parameter indexes are 1-based, so binding starts at 1 and follows the
                // list order.
                int _argIndex = 1;
                for (String _item : productIds) {
                    _stmt.bindText(_argIndex, _item);
                    _argIndex++;
                }
                // Both lookups throw when the result set lacks column c1 or c2.
                final int _columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final List<DbProductInfo> _result = new ArrayList<DbProductInfo>();
                while (_stmt.step()) {
                    final DbProductInfo _item_1;
                    final String _tmpProductId = _stmt.getText(_columnIndexOfProductId);
                    final Integer _tmp;
                    // A NULL type column becomes a null code before conversion.
                    if (_stmt.isNull(_columnIndexOfProductType)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfProductType));
                    }
                    final BillingProductType _tmpProductType;
                    _tmpProductType = ProductTypeConverter.findByCode(_tmp);
                    // When findByCode returns null, the whole query fails here instead of
                    // producing a row without a type.
                    if (_tmpProductType == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    _item_1 = new DbProductInfo(_tmpProductId, _tmpProductType);
                    _result.add(_item_1);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }
}
