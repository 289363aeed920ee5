/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteDatabaseHook (SQLCipher for Android),
 * written for this app. The stand-in opens databases with Android's own SQLite and calls the
 * hook on each open: preKey first, then postKey, both before the open helper's callbacks run.
 * No key is applied between them (this stand-in does not encrypt).
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
  void preKey(SQLiteConnection connection);

  void postKey(SQLiteConnection connection);
}
