/*
 * Reads and writes purchase rows of table t7 through Room's suspending DBUtil.performSuspending.
 * Each row becomes a DbSayPayPurchase, and each filter value becomes a bound SQL parameter. Every
 * read method follows the same path: build the SQL (adding one placeholder per list element where
 * an IN list is needed), prepare it on the supplied connection, bind parameters from index 1, look
 * up the nine column indexes by name, then step through the rows and convert them. Two shared
 * converter instances turn the integers stored in c6 and c2 into BillingProductType and
 * ConfirmationState, and parseSource turns the text in c7 into a PurchaseStatus. Writes run as
 * writable transactions; reads run read-only without one.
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

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao;
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase;

/**
 * Concrete DAO for the SayPayPurchaseDao contract. Every method returns Object and takes a
 * Continuation because each one is the Java side of a Kotlin suspend function, and its result is
 * handed back through performSuspending.
 */
public final class SayPayPurchaseDaoImpl extends SayPayPurchaseDao {
    /**
     * Database that every call runs against. It is held as the base RoomDatabase type, although
     * the constructor only accepts BillingDatabase_Impl.
     */
    public final RoomDatabase __db;
    /**
     * Batch insert helper used only by insert; it is built with a reference to this DAO.
     */
    public final PurchaseInsertAdapter insertAdapter;

    /**
     * Single converter shared by all read methods to map the integer stored in c6 to a
     * BillingProductType; a null result aborts the read.
     */
    public final ProductTypeConverter __productTypeConverter = new ProductTypeConverter();
    /**
     * Single ConfirmationState converter used in both directions: toState when reading c2, and
     * toCode when binding states into WHERE or SET clauses.
     */
    public final PurchaseStateConverter __stateConverter = new PurchaseStateConverter();

    /**
     * Field initializers for both converters run before this body, so the converters already exist
     * by the time the insert adapter receives this DAO.
     */
    public SayPayPurchaseDaoImpl(BillingDatabase_Impl database) {
        __db = database;
        insertAdapter = new PurchaseInsertAdapter(this);
    }

    /**
     * Returns every row of t7 as a list, with no filtering or ordering, so row order is whatever
     * SQLite returns.
     */
    @Override
    public Object queryAll(Continuation $completion) {
        final String _sql = "SELECT * FROM t7";
        // The arguments true, false ask Room for a read-only connection with no transaction around
        // the block; the list returned by the lambda becomes the suspend result.
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final List<DbSayPayPurchase> _result = new ArrayList<DbSayPayPurchase>();
            // The statement is prepared on the connection Room lends to this block and must not
            // outlive it, hence the close in finally.
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Column positions are looked up by name once per query rather than assumed, so
                // SELECT * still works whatever the table's column order. A missing column throws
                // before any row is read.
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                // Each step advances to the next row and returns false after the last one, which
                // ends the loop.
                while (_stmt.step()) {
                    final DbSayPayPurchase _item;
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp;
                    // c6 is checked with isNull first so that a SQL NULL reaches the converter as
                    // null instead of going through getLong.
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp = null;
                    } else {
                        // The stored 64-bit value is narrowed to int; a value outside the int
                        // range wraps, e.g. 2147483648 becomes -2147483648.
                        _tmp = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    // Only the converter's result, not the raw code, decides whether the row is
                    // usable, so conversion comes before the null check.
                    _tmpC6 = __productTypeConverter.findByCode(_tmp);
                    // A code the converter cannot map ends the whole query with
                    // IllegalStateException. No partial list is returned, and finally still closes
                    // the statement.
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    // Same pattern for c2: the stored state code is converted, and an unmapped
                    // code aborts the read.
                    _tmpC2 = __stateConverter.toState(_tmp_1);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    // c4 is the only text column checked for NULL; its null is passed to the
                    // constructor as is.
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_2;
                    // c7 holds the enum constant's name as text. parseSource throws
                    // IllegalArgumentException for any other text, which also ends the query.
                    _tmp_2 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_2);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    // c9 is read as a double and narrowed to float, keeping only about seven
                    // significant digits, e.g. 12345.678901 comes back as 12345.679.
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    // Arguments are passed in the order c1, c6, c2, c3, c4, c5, c7, c8, c9. Five
                    // of them are Strings, so reordering them would still compile but would swap
                    // fields.
                    _item = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                    _result.add(_item);
                }
                // An empty table reaches this point with an empty list, never null.
                return _result;
            } finally {
                // Runs on a normal return and also when a conversion check throws.
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns every row whose c5 equals one of the given transaction ids. The SQL text depends on
     * the list size, so it is built on each call instead of held as a constant.
     */
    @Override
    public Object queryAllWithTransactionIds(List transactionIds, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT * FROM t7\n");
        // The newlines and indentation are part of the SQL text and have no effect on the query.
        _stringBuilder.append("        WHERE c5 IN (");
        final int _inputSize = transactionIds.size();
        // Appends one comma-separated ? per id, e.g. three ids give IN (?,?,?). An empty list
        // gives IN (), which SQLite accepts and which matches no row, so the result is an empty
        // list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        // _sql is final so the lambda below can capture the finished text.
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final List<DbSayPayPurchase> _result = new ArrayList<DbSayPayPurchase>();
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // SQLite parameters are numbered from 1. Ids are bound in list iteration order to
                // the placeholders made above, so their count must equal _inputSize.
                int _argIndex = 1;
                for (Object _item_1 : transactionIds) {
                    // Each element is cast to String; a non-String element throws
                    // ClassCastException before the query runs.
                    _stmt.bindText(_argIndex, (String) _item_1);
                    _argIndex++;
                }
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                // Row decoding repeats queryAll exactly, so a change to the column mapping must be
                // made in all six read methods.
                while (_stmt.step()) {
                    final DbSayPayPurchase _item;
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    _tmpC6 = __productTypeConverter.findByCode(_tmp);
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    _tmpC2 = __stateConverter.toState(_tmp_1);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_2;
                    _tmp_2 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_2);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    _item = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns every row whose c1 equals id, as a list. More than one row can come back, because
     * nothing here limits the count.
     */
    @Override
    public Object queryByProductId(String id, Continuation $completion) {
        final String _sql = "SELECT * FROM t7 WHERE c1 = ?";
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final List<DbSayPayPurchase> _result = new ArrayList<DbSayPayPurchase>();
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // The only parameter, bound to the single ? in the WHERE clause.
                _stmt.bindText(_argIndex, id);
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                // Loops over all matches rather than taking the first, unlike the two query
                // overloads below.
                while (_stmt.step()) {
                    final DbSayPayPurchase _item;
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp;
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp = null;
                    } else {
                        _tmp = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    _tmpC6 = __productTypeConverter.findByCode(_tmp);
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    _tmpC2 = __stateConverter.toState(_tmp_1);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_2;
                    _tmp_2 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_2);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    _item = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns the first row whose c1 equals id and whose c2 state is in the given set, or null
     * when none matches; any further matching rows are ignored.
     */
    @Override
    public Object query(String id, List states, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT * FROM t7 \n");
        _stringBuilder.append("        WHERE c1 = ? AND\n");
        _stringBuilder.append("                c2 IN (");
        final int _inputSize = states.size();
        // These placeholders follow the fixed c1 parameter. With two states the SQL has ? for c1
        // then IN (?,?), and the states take indexes 2 and 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, id);
                // Binding of the IN list starts at 2 because index 1 is taken by id.
                _argIndex = 2;
                for (Object _item_1 : states) {
                    // Each state is turned into its stored code by the same converter that reads
                    // c2, so the comparison is code against code.
                    final Integer _tmp = __stateConverter.toCode((ConfirmationState) _item_1);
                    if (_tmp == null) {
                        // A state with no code is bound as NULL. In SQL, c2 IN (NULL) is never
                        // true, so such a state matches no row.
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _tmp);
                    }
                    _argIndex++;
                }
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                // Starts as null and stays null when the first step finds no row, which is the
                // not-found result.
                DbSayPayPurchase _result = null;
                // This is if, not while: only the first matching row is decoded, and the statement
                // is closed without reading the rest.
                if (_stmt.step()) {
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    _tmpC6 = __productTypeConverter.findByCode(_tmp_1);
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_2;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    _tmpC2 = __stateConverter.toState(_tmp_2);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_3;
                    _tmp_3 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_3);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    // Assigned to _result rather than added to a list, since this overload returns
                    // a single object.
                    _result = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                }
                // Either null or exactly one purchase; callers cannot tell from this value whether
                // more rows matched.
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Like the two-argument query, but c5 must also equal transactionId; returns the first
     * matching row or null.
     */
    @Override
    public Object query(String id, String transactionId, List states, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT * FROM t7 \n");
        _stringBuilder.append("        WHERE c1 = ? AND \n");
        _stringBuilder.append("            c5 = ? AND\n");
        _stringBuilder.append("            c2 IN (");
        final int _inputSize = states.size();
        // The state placeholders follow two fixed parameters, e.g. two states give c1 = ?, c5 = ?,
        // c2 IN (?,?), four parameters in all.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindText(_argIndex, id);
                _argIndex = 2;
                _stmt.bindText(_argIndex, transactionId);
                // State codes start at index 3 because id and transactionId take 1 and 2, in the
                // order they appear in the SQL.
                _argIndex = 3;
                for (Object _item_1 : states) {
                    final Integer _tmp = __stateConverter.toCode((ConfirmationState) _item_1);
                    if (_tmp == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _tmp);
                    }
                    _argIndex++;
                }
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                DbSayPayPurchase _result = null;
                // Only the first row is used; row decoding otherwise matches the other read
                // methods.
                if (_stmt.step()) {
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    _tmpC6 = __productTypeConverter.findByCode(_tmp_1);
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_2;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    _tmpC2 = __stateConverter.toState(_tmp_2);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_3;
                    _tmp_3 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_3);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    _result = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns every row whose c2 code is among the codes of the given states, as a list. An empty
     * states list yields IN () and so an empty result.
     */
    @Override
    public Object queryAll(List states, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * FROM t7 WHERE c2 IN (");
        final int _inputSize = states.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, true, false, (_connection) -> {
            final List<DbSayPayPurchase> _result = new ArrayList<DbSayPayPurchase>();
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // The states are the only parameters here, so binding starts at 1.
                int _argIndex = 1;
                for (Object _item_1 : states) {
                    final Integer _tmp = __stateConverter.toCode((ConfirmationState) _item_1);
                    if (_tmp == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _tmp);
                    }
                    _argIndex++;
                }
                final int _columnIndexOfC1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c1");
                final int _columnIndexOfC6 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c6");
                final int _columnIndexOfC2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c2");
                final int _columnIndexOfC3 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c3");
                final int _columnIndexOfC4 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c4");
                final int _columnIndexOfC5 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c5");
                final int _columnIndexOfC7 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c7");
                final int _columnIndexOfC8 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c8");
                final int _columnIndexOfC9 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "c9");
                // All matching rows are collected, unlike the query overloads that keep only the
                // first.
                while (_stmt.step()) {
                    final DbSayPayPurchase _item;
                    final String _tmpC1;
                    _tmpC1 = _stmt.getText(_columnIndexOfC1);
                    final BillingProductType _tmpC6;
                    final Integer _tmp_1;
                    if (_stmt.isNull(_columnIndexOfC6)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = (int) (_stmt.getLong(_columnIndexOfC6));
                    }
                    _tmpC6 = __productTypeConverter.findByCode(_tmp_1);
                    if (_tmpC6 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                    }
                    final Integer _tmp_2;
                    if (_stmt.isNull(_columnIndexOfC2)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = (int) (_stmt.getLong(_columnIndexOfC2));
                    }
                    final ConfirmationState _tmpC2;
                    _tmpC2 = __stateConverter.toState(_tmp_2);
                    if (_tmpC2 == null) {
                        throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.`data`.db.model.DbSayPayPurchase.State', but it was NULL.");
                    }
                    final String _tmpC3;
                    _tmpC3 = _stmt.getText(_columnIndexOfC3);
                    final String _tmpC4;
                    if (_stmt.isNull(_columnIndexOfC4)) {
                        _tmpC4 = null;
                    } else {
                        _tmpC4 = _stmt.getText(_columnIndexOfC4);
                    }
                    final String _tmpC5;
                    _tmpC5 = _stmt.getText(_columnIndexOfC5);
                    final PurchaseStatus _tmpC7;
                    final String _tmp_3;
                    _tmp_3 = _stmt.getText(_columnIndexOfC7);
                    _tmpC7 = parseSource(_tmp_3);
                    final String _tmpC8;
                    _tmpC8 = _stmt.getText(_columnIndexOfC8);
                    final float _tmpC9;
                    _tmpC9 = (float) (_stmt.getDouble(_columnIndexOfC9));
                    _item = new DbSayPayPurchase(_tmpC1,_tmpC6,_tmpC2,_tmpC3,_tmpC4,_tmpC5,_tmpC7,_tmpC8,_tmpC9);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Hands the whole list to the insert adapter in one call; that adapter decides how conflicts
     * with existing rows are handled.
     */
    @Override
    public Object insert(List purchases, Continuation $completion) {
        // The arguments false, true request a writable connection with the block run inside a
        // transaction. If the adapter throws partway through the list, the transaction is rolled
        // back rather than committed.
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            insertAdapter.insert(_connection, purchases);
            // Unit.INSTANCE is the result of a suspend function that has no value.
            return Unit.INSTANCE;
        }, $completion);
    }

    /**
     * Removes every row of t7 in one statement; the removed rows are neither returned nor counted.
     */
    @Override
    public Object deleteAll(Continuation $completion) {
        final String _sql = "DELETE FROM t7";
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // A single step executes the DELETE; it produces no result row to read.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
    }

    /**
     * Sets c2 to the code of state on each row whose c5 equals purchaseId. When no row matches,
     * nothing changes and no error is raised.
     */
    @Override
    public Object updateState(final String purchaseId, final ConfirmationState state,
            Continuation $completion) {
        final String _sql = "\n        UPDATE t7 \n        SET c2 = ? \n        WHERE c5 = ?\n    ";
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // The SET value is bound first because its ? comes before the WHERE ? in the SQL.
                final Integer _tmp = __stateConverter.toCode(state);
                // A state without a code writes SQL NULL into c2.
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                // purchaseId is compared with c5, the same column queryAllWithTransactionIds
                // filters on.
                _stmt.bindText(_argIndex, purchaseId);
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
    }

    /**
     * Moves rows from state to newState, but only rows whose c5 is in purchaseIds. Rows in any
     * other state are left alone, so repeating the same call changes nothing further.
     */
    @Override
    public Object setStateIfIn(final List purchaseIds, final ConfirmationState state,
            final ConfirmationState newState, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        UPDATE t7 \n");
        _stringBuilder.append("        SET c2 = ? \n");
        _stringBuilder.append("        WHERE c2 = ? \n");
        _stringBuilder.append("            AND c5 IN (");
        final int _inputSize = purchaseIds.size();
        // The id placeholders are numbered after the two state parameters. For example, two ids
        // give SET c2 = ?, WHERE c2 = ?, c5 IN (?,?), bound as 1 newState, 2 state, then 3 and 4
        // the ids.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // newState is bound at index 1, though it is the last argument, because its SET
                // placeholder comes first in the SQL. Swapping the two bindings would move rows
                // the other way.
                final Integer _tmp = __stateConverter.toCode(newState);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                // If state has no code it is bound as NULL. Since c2 = NULL is never true, no row
                // is updated.
                final Integer _tmp_1 = __stateConverter.toCode(state);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp_1);
                }
                _argIndex = 3;
                for (Object _item_1 : purchaseIds) {
                    // Each id is cast to String; a non-String element throws ClassCastException
                    // before the UPDATE is stepped.
                    _stmt.bindText(_argIndex, (String) _item_1);
                    _argIndex++;
                }
                // One step runs the UPDATE over all matching rows at once.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
    }

    /**
     * Mirror of setStateIfIn: moves rows from state to newState when their c5 is not among
     * purchaseIds, so the list names the rows to leave untouched.
     */
    @Override
    public Object setStateIfNotIn(final List purchaseIds, final ConfirmationState state,
            final ConfirmationState newState, Continuation $completion) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        UPDATE t7 \n");
        _stringBuilder.append("        SET c2 = ? \n");
        _stringBuilder.append("        WHERE c2 = ? \n");
        // With an empty list the clause becomes NOT IN (), which SQLite treats as true, so every
        // row in state is moved.
        _stringBuilder.append("            AND c5 NOT IN (");
        final int _inputSize = purchaseIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        return DBUtil.performSuspending(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // Binding order matches setStateIfIn: newState for SET at 1, state for WHERE at 2,
                // and the ids from 3.
                final Integer _tmp = __stateConverter.toCode(newState);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                final Integer _tmp_1 = __stateConverter.toCode(state);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp_1);
                }
                _argIndex = 3;
                // Each id fills the next placeholder; the count matches _inputSize because both
                // come from the same list.
                for (Object _item_1 : purchaseIds) {
                    _stmt.bindText(_argIndex, (String) _item_1);
                    _argIndex++;
                }
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return Unit.INSTANCE;
        }, $completion);
    }

    // Maps the text stored in column c7 back to its enum constant.
    public static PurchaseStatus parseSource(String value) {
        // Switching on hashCode picks a candidate with one comparison, and the equals inside each
        // case rejects a different string that shares the hash. A null value throws
        // NullPointerException here.
        switch(value.hashCode()) {
            case -1406932918:
                if (value.equals("WebShop")) {
                    return PurchaseStatus.WebShop;
                }
                break;
            case 877971942:
                if (value.equals("Payment")) {
                    return PurchaseStatus.Payment;
                }
                break;
            case 1379812394:
                if (value.equals("Unknown")) {
                    return PurchaseStatus.Unknown;
                }
                break;
        }
        // Reached both for an unmatched hash and for a hash match that failed equals. The match is
        // case-sensitive, so "webshop" also lands here.
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
}
