package pellevan.saykit.billing;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

/**
 * Room's step from version 3 to 4. No file in the tree says what the schema change of that step
 * was, so it changes nothing: a version-3 file is taken to have the tables of version 4.
 */
public final class AutoMigrationThree extends Migration {
    public AutoMigrationThree() {
        super(3, 4);
    }

    @Override
    public final void migrate(SQLiteConnection connection) {
    }
}
