/*
 * Stores and reads rows of table t1, each a text key c1 and an integer product-type code c2,
 * through Room. Each DAO method passes a lambda to DBUtil.performSuspending, which runs it on a
 * database connection. Writes pass isReadOnly false and run in a transaction; reads pass read-only
 * without one. The lambdas call static helpers that prepare a statement, bind the token where the
 * SQL has a placeholder, step it and close it in finally. Inserts and object deletes go through
 * the adapters built in the constructor, and rows are turned back into DbFailedConfirmation with
 * the code mapped to BillingProductType.
 */
package pellevan.saykit.billing;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation;

public final class FailedConfirmationDaoImpl implements FailedConfirmationDao {
    public final ProductTypeConverter converter = new ProductTypeConverter();
    public final RoomDatabase database;
    public final FailedConfirmationInsertAdapter insertAdapter;
    public final FailedConfirmationDeleteAdapter deleteAdapter;

    public FailedConfirmationDaoImpl(BillingDatabase_Impl database) {
        this.database = database;
        // The insert adapter is given this DAO. The delete adapter is built without any reference
        // to it.
        this.insertAdapter = new FailedConfirmationInsertAdapter(this);
        this.deleteAdapter = new FailedConfirmationDeleteAdapter();
    }

    @Override
    public Object insert(List<DbFailedConfirmation> list, Continuation<? super Unit> continuation) {
        // The whole list is handed to the insert adapter inside one write transaction, so an
        // exception partway leaves none of the list committed.
        return DBUtil.performSuspending(this.database, false, true, connection -> insertAll(this, list, connection), continuation);
    }

    @Override
    public Object insert(DbFailedConfirmation confirmation, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.database, false, true, connection -> insertOne(this, confirmation, connection), continuation);
    }

    @Override
    public Object delete(String token, Continuation<? super Unit> continuation) {
        // Removes every row whose c1 equals the token. A token with no matching row deletes
        // nothing and does not fail.
        return DBUtil.performSuspending(this.database, false, true,
                connection -> executeUpdateWithArg("\n        DELETE FROM t1 \n        WHERE c1 = ?\n    ", token, connection), continuation);
    }

    @Override
    public Object delete(DbFailedConfirmation confirmation, Continuation<? super Unit> continuation) {
        // Leaves matching and deletion to the delete adapter, run inside a write transaction.
        return DBUtil.performSuspending(this.database, false, true, connection -> handleConfirmation(this, confirmation, connection), continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        // Empties t1. On a table that is already empty the statement still succeeds.
        return DBUtil.performSuspending(this.database, false, true, connection -> executeUpdate("DELETE FROM t1", connection), continuation);
    }

    @Override
    public Object query(String token, Continuation<? super DbFailedConfirmation> continuation) {
        // Read-only and outside a transaction. It resolves to null when no row has this token.
        return DBUtil.performSuspending(this.database, true, false,
                connection -> findConfirmation("\n        SELECT * FROM t1 \n        WHERE c1 = ?\n    ", token, this, connection), continuation);
    }

    @Override
    public Object queryAll(Continuation<? super List<DbFailedConfirmation>> continuation) {
        // Resolves to an empty list when t1 has no rows.
        return DBUtil.performSuspending(this.database, true, false, connection -> queryConfirmations("SELECT * FROM t1", this, connection), continuation);
    }

    public static final Unit executeUpdate(String sql, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // A statement without parameters runs with a single step, and the returned row flag is
            // ignored.
            statement.step();
            return Unit.INSTANCE;
        } finally {
            // Closing in finally releases the prepared statement even when step throws.
            statement.close();
        }
    }

    public static final Unit executeUpdateWithArg(String sql, String argument, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Binds the argument to the only ? placeholder; bind positions start at 1.
            statement.bindText(1, argument);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * The helpers are static, so they take the DAO as a parameter. They return Unit so each one
     * fits the block that performSuspending expects.
     */
    public static final Unit insertAll(FailedConfirmationDaoImpl dao, List list, SQLiteConnection connection) {
        dao.insertAdapter.insert(connection, list);
        return Unit.INSTANCE;
    }

    public static final Unit insertOne(FailedConfirmationDaoImpl dao, DbFailedConfirmation confirmation, SQLiteConnection connection) {
        dao.insertAdapter.insert(connection, confirmation);
        return Unit.INSTANCE;
    }

    public static final Unit handleConfirmation(FailedConfirmationDaoImpl dao, DbFailedConfirmation confirmation, SQLiteConnection connection) {
        dao.deleteAdapter.handle(connection, confirmation);
        return Unit.INSTANCE;
    }

    /**
     * Throws IllegalStateException when a found row's type code maps to no BillingProductType,
     * instead of returning a partial object.
     */
    public static final DbFailedConfirmation findConfirmation(String sql, String argument, FailedConfirmationDaoImpl dao, SQLiteConnection connection) {
        DbFailedConfirmation confirmation;
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, argument);
            // Column positions are looked up by name once, before any row is stepped. The lookup
            // throws if the result lacks c1 or c2.
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            // Only the first matching row is read. When step returns false there is no match and
            // the result is null.
            if (statement.step()) {
                String text = statement.getText(columnIndexOrThrow);
                Integer code = null;
                // A NULL c2 becomes a null code instead of a number.
                if (!statement.isNull(columnIndexOrThrow2)) {
                    // The stored 64-bit value is narrowed to int, so a code outside int range
                    // wraps around before lookup.
                    code = Integer.valueOf((int) statement.getLong(columnIndexOrThrow2));
                }
                // If findByCode gives null for this code, the row cannot be built and the whole
                // call fails.
                BillingProductType productType = ProductTypeConverter.findByCode(code);
                if (productType != null) {
                    confirmation = new DbFailedConfirmation(text, productType);
                } else {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                }
            } else {
                confirmation = null;
            }
            return confirmation;
        } finally {
            statement.close();
        }
    }

    public static final List<DbFailedConfirmation> queryConfirmations(String sql, FailedConfirmationDaoImpl dao, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            // Rows are kept in the order step returns them. The SELECT has no ORDER BY, so SQLite
            // chooses that order.
            ArrayList arrayList = new ArrayList();
            while (statement.step()) {
                String text = statement.getText(columnIndexOrThrow);
                Integer code = null;
                if (!statement.isNull(columnIndexOrThrow2)) {
                    code = Integer.valueOf((int) statement.getLong(columnIndexOrThrow2));
                }
                BillingProductType productType = ProductTypeConverter.findByCode(code);
                if (productType != null) {
                    arrayList.add(new DbFailedConfirmation(text, productType));
                } else {
                    // One row with an unmapped code fails the whole query, and the rows collected
                    // before it are discarded.
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                }
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }
}
