/*
 * Stand-in for net.zetetic.database.sqlcipher.SupportOpenHelperFactory (SQLCipher for Android),
 * written for this app. SQLCipher needs its own native library, which does not exist here; this
 * factory makes ordinary androidx open helpers with FrameworkSQLiteOpenHelperFactory, over
 * Android's own SQLite. The password is accepted and NOT used: the database is not encrypted.
 * The hook is called each time the database is opened (preKey, then postKey), before the
 * caller's onConfigure/onCreate/onUpgrade/onOpen callbacks.
 */
package net.zetetic.database.sqlcipher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

  @Nullable
  private final SQLiteDatabaseHook hook;
  private final boolean enableWriteAheadLogging;

  /**
   * @param password accepted for SQLCipher's signature; not used
   * @param hook called on each open, or null
   * @param enableWriteAheadLogging whether the helpers open the database in WAL mode
   */
  public SupportOpenHelperFactory(@Nullable byte[] password, @Nullable SQLiteDatabaseHook hook,
      boolean enableWriteAheadLogging) {
    this.hook = hook;
    this.enableWriteAheadLogging = enableWriteAheadLogging;
  }

  @NonNull
  @Override
  public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
    SupportSQLiteOpenHelper.Configuration hooked = new SupportSQLiteOpenHelper.Configuration(
        configuration.context, configuration.name,
        new HookedCallback(configuration.callback, hook),
        configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(hooked);
    if (enableWriteAheadLogging) {
      helper.setWriteAheadLoggingEnabled(true);
    }
    return helper;
  }

  /** The caller's callback, with the hook run first when the database is configured. */
  private static final class HookedCallback extends SupportSQLiteOpenHelper.Callback {

    private final SupportSQLiteOpenHelper.Callback delegate;
    @Nullable
    private final SQLiteDatabaseHook hook;

    HookedCallback(SupportSQLiteOpenHelper.Callback delegate, @Nullable SQLiteDatabaseHook hook) {
      super(delegate.version);
      this.delegate = delegate;
      this.hook = hook;
    }

    @Override
    public void onConfigure(@NonNull SupportSQLiteDatabase db) {
      if (hook != null) {
        SQLiteConnection connection = new SQLiteConnection(db);
        hook.preKey(connection);
        hook.postKey(connection);
      }
      delegate.onConfigure(db);
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
      delegate.onCreate(db);
    }

    @Override
    public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      delegate.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      delegate.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
      delegate.onOpen(db);
    }

    @Override
    public void onCorruption(@NonNull SupportSQLiteDatabase db) {
      delegate.onCorruption(db);
    }
  }
}
