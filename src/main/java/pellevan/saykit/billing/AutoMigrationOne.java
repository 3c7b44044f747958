package pellevan.saykit.billing;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

/**
 * Room's step from version 1 to 2. No file in the tree says what the schema change of that step
 * was, so it changes nothing: a version-1 file is taken to have the tables of version 2.
 */
public final class AutoMigrationOne extends Migration {
    public AutoMigrationOne() {
        super(1, 2);
    }

    @Override
    public final void migrate(SQLiteConnection connection) {
    }
}
