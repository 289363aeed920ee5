/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteConnection (SQLCipher for Android), written
 * for this app: the open database as a SQLiteDatabaseHook sees it. Statements run on Android's
 * own SQLite, through the androidx SupportSQLiteDatabase of the database being opened.
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SQLiteConnection {

  private final SupportSQLiteDatabase database;

  SQLiteConnection(SupportSQLiteDatabase database) {
    this.database = database;
  }

  /**
   * Runs one statement. Statements that give rows (SELECT, PRAGMA) are stepped through and
   * their rows dropped; the others are executed.
   */
  public void executeRaw(@NonNull String sql, @Nullable Object[] bindArgs,
      @Nullable CancellationSignal cancellationSignal) {
    int type = DatabaseUtils.getSqlStatementType(sql);
    if (type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA) {
      try (Cursor cursor = query(sql, bindArgs, cancellationSignal)) {
        cursor.moveToFirst();
      }
    } else if (bindArgs == null || bindArgs.length == 0) {
      database.execSQL(sql);
    } else {
      database.execSQL(sql, bindArgs);
    }
  }

  /** Runs a statement and returns the first column of its first row, or null when it has none. */
  @Nullable
  public String executeForString(@NonNull String sql, @Nullable Object[] bindArgs,
      @Nullable CancellationSignal cancellationSignal) {
    try (Cursor cursor = query(sql, bindArgs, cancellationSignal)) {
      return cursor.moveToFirst() && cursor.getColumnCount() > 0 ? cursor.getString(0) : null;
    }
  }

  private Cursor query(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
    SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql, bindArgs);
    return cancellationSignal != null
        ? database.query(query, cancellationSignal)
        : database.query(query);
  }
}
