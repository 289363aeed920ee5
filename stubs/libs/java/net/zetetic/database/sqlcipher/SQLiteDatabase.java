/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteDatabase (SQLCipher for Android), written
 * for this app. SQLCipher needs its own native library, which does not exist here; this
 * stand-in opens files with Android's own SQLite (android.database.sqlite.SQLiteDatabase). The
 * password is accepted and NOT used: nothing is encrypted, and any file opens with any key.
 * SQLCipher-only SQL (ATTACH ... KEY, sqlcipher_export()) fails as plain SQLite fails on it.
 */
package net.zetetic.database.sqlcipher;

import android.database.DatabaseErrorHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public final class SQLiteDatabase {

  public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
  public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
  public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

  private final SupportSQLiteDatabase database;

  private SQLiteDatabase(SupportSQLiteDatabase database) {
    this.database = database;
  }

  /**
   * Opens the file at path with the flags (OPEN_READWRITE or OPEN_READONLY), then calls the
   * hook, if any: preKey, then postKey. The password is not used.
   */
  @NonNull
  public static SQLiteDatabase openDatabase(@NonNull String path, @Nullable String password,
      @Nullable android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags,
      @Nullable DatabaseErrorHandler errorHandler, @Nullable SQLiteDatabaseHook hook) {
    SupportSQLiteDatabase database = new FrameworkSQLiteDatabase(
        android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, errorHandler));
    if (hook != null) {
      SQLiteConnection connection = new SQLiteConnection(database);
      hook.preKey(connection);
      hook.postKey(connection);
    }
    return new SQLiteDatabase(database);
  }

  /** Lets SQLite free the memory it can spare; returns the number of bytes freed. */
  public static int releaseMemory() {
    return android.database.sqlite.SQLiteDatabase.releaseMemory();
  }

  /** Runs one statement, including ones that give rows (which are dropped). */
  public void rawExecSQL(@NonNull String sql) {
    new SQLiteConnection(database).executeRaw(sql, null, null);
  }

  public int getVersion() {
    return database.getVersion();
  }

  public void setVersion(int version) {
    database.setVersion(version);
  }

  public boolean isOpen() {
    return database.isOpen();
  }

  public void close() {
    try {
      database.close();
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
