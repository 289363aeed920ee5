/*
 * Stand-in for SQLCipher's native library (libsqlcipher.so), written for this app.
 * CacheManager loads it with System.loadLibrary("sqlcipher") before it opens the cache database.
 * The SQLCipher Java stand-in in stubs/libs/java/net/zetetic/database/sqlcipher hands on to
 * Android's own SQLite, so nothing native is needed: this library only lets that load succeed.
 * scripts/android-resources.sh builds it into target/native, which the tests' java.library.path names.
 */
