package com.belrivik.myearthlink.managers

import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook

internal class CacheDatabaseHook : SQLiteDatabaseHook {
    override fun postKey(connection: SQLiteConnection?) {
        // cipher_migrate is attempted best-effort; a failure is only logged and the open continues.
        if (connection != null) {
            try {
                connection.executeRaw("PRAGMA cipher_migrate;", emptyArray(), null)
            } catch (t: Throwable) {
                android.util.Log.w("CacheManager",
                    "postKey: cipher_migrate failed (continuing): ${t.message}")
            }
        }
        try {
            if (connection != null) { connection.executeRaw("PRAGMA journal_mode=WAL;", emptyArray(), null) }
            if (connection != null) { connection.executeRaw("PRAGMA synchronous=NORMAL;", emptyArray(), null) }
            // A locked database is retried for up to 5000 ms (5 s) before the statement fails as
            // busy.
            if (connection != null) { connection.executeRaw("PRAGMA busy_timeout=5000;", emptyArray(), null) }
        } catch (t: Throwable) {
            // Optimisation pragmas are non-essential — if execute fails, still return
            // normally so the DB stays usable with defaults.
            android.util.Log.w("CacheManager",
                "postKey: WAL/optimization pragmas failed (DB still usable with defaults): ${t.message}")
        }
    }
    override fun preKey(connection: SQLiteConnection?) { /* no-op */ }
}
