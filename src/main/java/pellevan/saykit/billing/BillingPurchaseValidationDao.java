/*
 * Reads and writes stored purchase validations in table t2, matching rows on column c1. Each
 * public method hands a lambda and a continuation to DBUtil.performSuspending on the shared
 * database. Reads run read-only and outside a transaction, and writes run writable inside one. The
 * static helpers receive the connection from that call, then prepare, bind, step and close a
 * statement. A row is rebuilt by mapping c2 to a PurchaseValidationResult, c3 to a nullable
 * Boolean and c4 from milliseconds to a Duration. Inserts go through ValidationInsertAdapter.
 */
package pellevan.saykit.billing;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao;
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation;

public final class BillingPurchaseValidationDao implements PurchaseValidationDao {
    public final EmptyHolder2 converters = new EmptyHolder2();
    public final RoomDatabase database;
    /**
     * Receives this DAO at construction; insertValidation delegates every insert to it.
     */
    public final ValidationInsertAdapter insertAdapter;

    public BillingPurchaseValidationDao(BillingDatabase_Impl billingDatabase) {
        this.database = billingDatabase;
        this.insertAdapter = new ValidationInsertAdapter(this);
    }

    /**
     * Runs the keyed SELECT and returns the first matching row as a DbPurchaseValidation, or null
     * when no row matches. Columns are looked up by name, so if any of c1 to c4 is absent the call
     * throws before stepping. Once prepared, the statement is closed in the finally block whatever
     * happens.
     */
    public static final DbPurchaseValidation queryValidation(String sql, String key, BillingPurchaseValidationDao billingPurchaseValidationDao, SQLiteConnection sQLiteConnection) {
        SQLiteStatement statement = sQLiteConnection.prepare(sql);
        try {
            statement.bindText(1, key);
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c3");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c4");
            // Only the first row is read; step returns false when the key matches nothing, which
            // leads to the null result.
            if (statement.step()) {
                String text = statement.getText(columnIndexOrThrow);
                // c2 is read as a long and narrowed to int, and is null when the column holds SQL
                // NULL.
                Integer resultCode = statement.isNull(columnIndexOrThrow2) ? null : Integer.valueOf((int) statement.getLong(columnIndexOrThrow2));
                // Maps the stored code back to its result entry; a null code matches nothing.
                PurchaseValidationResult purchaseValidationResult = null;
                Iterator iterator = PurchaseValidationResult.entries.iterator();
                while (iterator.hasNext()) {
                    PurchaseValidationResult next = (PurchaseValidationResult) iterator.next();
                    if (resultCode != null && next.code == resultCode.intValue()) {
                        purchaseValidationResult = next;
                        break;
                    }
                }
                // A NULL code, or a code with no matching entry, fails the whole read instead of
                // yielding a partial record.
                if (purchaseValidationResult == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbPurchaseValidation.Result', but it was NULL.");
                }
                // c3 stores a boolean as an integer: 0 becomes false, any other value such as 1 or
                // 5 becomes true, and NULL stays null.
                Integer flagValue = statement.isNull(columnIndexOrThrow3) ? null : Integer.valueOf((int) statement.getLong(columnIndexOrThrow3));
                Boolean bool = flagValue == null ? null : Boolean.valueOf(flagValue.intValue() != 0);
                // c4 holds milliseconds; for example 1500 becomes a Duration of 1.5 seconds. The
                // value is boxed so it can be null-checked, then unboxed for the create call.
                Long millis = statement.isNull(columnIndexOrThrow4) ? null : Long.valueOf(statement.getLong(columnIndexOrThrow4));
                Duration duration = millis == null ? null : DurationInterop.box(DurationKt.toDuration(millis.longValue(), DurationUnit.MILLISECONDS));
                // A NULL c4 fails the read, since the record needs a duration.
                if (duration == null) {
                    throw new IllegalStateException("Expected NON-NULL 'kotlin.time.Duration', but it was NULL.");
                }
                return DbPurchaseValidation.create(text, purchaseValidationResult, bool, DurationInterop.unbox(duration));
            }
            return null;
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts on the connection supplied by the surrounding performSuspending call. It returns
     * Unit so it fits the block's result type.
     */
    public static final Unit insertValidation(BillingPurchaseValidationDao billingPurchaseValidationDao, DbPurchaseValidation dbPurchaseValidation, SQLiteConnection sQLiteConnection) {
        billingPurchaseValidationDao.insertAdapter.insert(sQLiteConnection, dbPurchaseValidation);
        return Unit.INSTANCE;
    }

    /**
     * Runs a statement without parameters once for its side effect, and closes it even if stepping
     * throws.
     */
    public static final Unit executeUpdate(String sql, SQLiteConnection sQLiteConnection) {
        SQLiteStatement statement = sQLiteConnection.prepare(sql);
        try {
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * Binds the key to the single placeholder and steps once; the finally block closes the
     * statement even when binding or stepping throws.
     */
    public static final Unit executeUpdateWithKey(String sql, String key, SQLiteConnection sQLiteConnection) {
        SQLiteStatement statement = sQLiteConnection.prepare(sql);
        try {
            statement.bindText(1, key);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    @Override
    public Object delete(String str, Continuation<? super Unit> continuation) {
        // Removes the row whose c1 equals the given key, inside a writable transaction. A key with
        // no row deletes nothing.
        Object objPerformSuspending = DBUtil.performSuspending(this.database, false, true,
                connection -> executeUpdateWithKey("\n        DELETE FROM t2 \n        WHERE c1 = ?\n    ", str, connection), continuation);
        // Passes the suspension marker through so the caller suspends; any other outcome is
        // reported as Unit.
        return objPerformSuspending == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objPerformSuspending : Unit.INSTANCE;
    }

    @Override
    public Object get(String str, Continuation<? super DbPurchaseValidation> continuation) {
        // The row or null comes back as-is, or the suspension marker while the query is still
        // pending.
        return DBUtil.performSuspending(this.database, true, false,
                connection -> queryValidation("\n        SELECT * FROM t2 \n        WHERE c1 = ?\n    ", str, this, connection), continuation);
    }

    @Override
    public Object insert(DbPurchaseValidation dbPurchaseValidation, Continuation<? super Unit> continuation) {
        Object objPerformSuspending = DBUtil.performSuspending(this.database, false, true,
                connection -> insertValidation(this, dbPurchaseValidation, connection), continuation);
        return objPerformSuspending == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objPerformSuspending : Unit.INSTANCE;
    }

    @Override
    public Object resetAllTime(Continuation<? super Unit> continuation) {
        // Sets c4 to zero on every row, so each stored duration later reads back as zero length.
        Object objPerformSuspending = DBUtil.performSuspending(this.database, false, true,
                connection -> executeUpdate("UPDATE t2 SET c4 = 0", connection), continuation);
        return objPerformSuspending == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objPerformSuspending : Unit.INSTANCE;
    }
}
