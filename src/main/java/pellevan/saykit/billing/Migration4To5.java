/*
 * Room migration from schema 4 to 5 that adds table t7.
 */
package pellevan.saykit.billing;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class Migration4To5 extends Migration {
   public Migration4To5() {
      super(4, 5);
   }

   @Override
   public final void migrate(SQLiteConnection connection) {
      // Creates t7 with nine columns keyed by c5; c4 is the only nullable column. IF NOT EXISTS
      // makes a repeated run leave an existing t7 untouched.
      SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t7` (`c1` TEXT NOT NULL, `c6` INTEGER NOT NULL, `c2` INTEGER NOT NULL, `c3` TEXT NOT NULL, `c4` TEXT, `c5` TEXT NOT NULL, `c7` TEXT NOT NULL, `c8` TEXT NOT NULL, `c9` REAL NOT NULL, PRIMARY KEY(`c5`))");
   }
}
