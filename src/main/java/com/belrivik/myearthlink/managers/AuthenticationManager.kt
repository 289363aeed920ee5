/*
 * Keeps a single Android account of one fixed type as the signed-in user's record. The password
 * lives in the account's password slot, and every other session value lives as string user data on
 * that account. Values with a cache field are read from memory first, then read under mSyncLock
 * and cached; their setters update the cache before writing through. A background listener logs
 * the app out when no account of this type remains while the user is still logged in. All user
 * data access needs mCurrentAccount, which is set by init or createAccount. Without it, getters
 * return their defaults and setters write nothing.
 */
package com.belrivik.myearthlink.managers

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.OnAccountsUpdateListener
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.util.events.LogoutEvent
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus

class AuthenticationManager {

    /**
     * Taken from the application context, so the manager does not hold on to any activity.
     */
    private val mAccountManager: AccountManager = AccountManager.get(MyEarthLink.getAppContext())
    /**
     * Serializes every AccountManager call made here, and the changes to mCurrentAccount in
     * createAccount and removeCurrentAccount. Both synchronized blocks are reentrant, so
     * removeCurrentAccount can call removeAccount while already holding this lock.
     */
    private val mSyncLock = Any()
    /**
     * Null means no signed-in account. Each user data getter and setter checks it first and falls
     * back to its default or does nothing.
     */
    private var mCurrentAccount: Account? = null

    // cache
    @Volatile private var mCachedUsername: String? = null
    @Volatile private var mCachedPassword: String? = null
    @Volatile private var mCachedConsumerAuthToken: String? = null
    @Volatile private var mCachedConsumerUUID: String? = null
    @Volatile private var mCachedConsumerAuthRefreshToken: String? = null
    @Volatile private var mCachedABSyncSession: String? = null
    /**
     * Kept as text and parsed by getABSyncSession with the default date-time format, so any stored
     * stamp must be in that format.
     */
    @Volatile private var mCachedABSyncSessionTimestamp: String? = null

    /**
     * Runs on the handler thread set up in init. It scans the updated list for any account of
     * ACCOUNT_TYPE, and a null list counts as having none. A logout happens only when no such
     * account exists and AILoginManager still reports a login, so removing an extra account while
     * one remains has no effect.
     */
    private inner class AccountChangeListener : OnAccountsUpdateListener {
        override fun onAccountsUpdated(accounts: Array<Account>?) {
            Log.d(TAG, "Some accounts have changed")
            var foundAccount = false
            if (accounts != null) {
                for (account in accounts) {
                    if (account.type == ACCOUNT_TYPE) {
                        foundAccount = true
                        break
                    }
                }
            }
            // There's no account present, but we think we are logged in. Do a logout.
            if (!foundAccount && AILoginManager.isLoggedIn) {
                Log.d(TAG, "Logging out")
                // The empty lambda means nothing here waits for the logout to finish.
                AILoginManager.logout {}
            }
        }
    }

    /**
     * Registers the change listener, then adopts the first account of ACCOUNT_TYPE as current and
     * caches its name. It then removes every account after index 0. For example, with three
     * accounts, [0] is kept and [1] and [2] are removed.
     */
    init {
        // need to register a listener with the account manager
        val handlerThread = HandlerThread("AccountChangeListenerThread")
        handlerThread.start()
        // The handler is bound to a dedicated thread's looper, so account change callbacks do not
        // run on the thread that created this manager.
        val handler = Handler(handlerThread.looper)
        // Passing false for updateImmediately means the listener hears only later changes, not the
        // accounts already present.
        mAccountManager.addOnAccountsUpdatedListener(AccountChangeListener(), handler, false)

        // check to see if an account exists
        val accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE)
        if (accounts.isNotEmpty()) {
            mCurrentAccount = accounts[0]
            mCachedUsername = mCurrentAccount!!.name
        }
        // special case if the user has more than one account, remove the extra ones
        if (accounts.size > 1) {
            // Each removal waits on its future, so construction blocks until every extra account
            // is gone.
            for (i in 1 until accounts.size) removeAccount(accounts[i])
        }
    }

    /**
     * Returns false for a null or empty username or password. If the first account of this type
     * already has the given name, it keeps that account and replaces its password. Otherwise it
     * adds a new account explicitly and returns false if the add is refused. On success, the
     * current account, username cache and password cache are all set. An existing account with a
     * different name is not removed here.
     */
    fun createAccount(username: String?, password: String?): Boolean {
        synchronized(mSyncLock) {
            if (username.isNullOrEmpty() || password.isNullOrEmpty()) return false
            // is the account already present?
            val accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE)
            if (accounts.isNotEmpty() && accounts[0].name == username) {
                // just update the password
                mAccountManager.clearPassword(accounts[0])
                mAccountManager.setPassword(accounts[0], password)
                // store the current account
                mCurrentAccount = accounts[0]
                mCachedUsername = username
                mCachedPassword = password
                return true
            } else {
                val account = Account(username, ACCOUNT_TYPE)
                val added = mAccountManager.addAccountExplicitly(account, password, null)
                if (added) {
                    // store the current account
                    mCurrentAccount = account
                    mCachedUsername = username
                    mCachedPassword = password
                    return true
                }
            }
            return false
        }
    }

    /**
     * Clears mCurrentAccount and every cache before removing the account from the system. Getters
     * called during or after the removal therefore return defaults instead of old values. The
     * removal fires the change listener, which logs out if the user is still logged in.
     */
    fun removeCurrentAccount() {
        synchronized(mSyncLock) {
            val account = mCurrentAccount
            if (account != null) {
                Log.d(TAG, "Removing current account: ${account.name}")
                mCurrentAccount = null
                clearCache()
                removeAccount(account)
            }
        }
    }
    /**
     * Clears the cache and assigns it to null.
     */
    private fun clearCache() {
        mCachedUsername = null
        mCachedPassword = null
        mCachedConsumerAuthToken = null
        mCachedConsumerUUID = null
        mCachedConsumerAuthRefreshToken = null
        mCachedABSyncSession = null
        mCachedABSyncSessionTimestamp = null
    }

    /**
     * Removes the provided [Account] and removes it from the account manager
     * @param account the account to remove
     */
    private fun removeAccount(account: Account) {
        // Called from init and from removeCurrentAccount, which already holds this lock.
        synchronized(mSyncLock) {
            val accountManagerFuture: AccountManagerFuture<Boolean> = mAccountManager.removeAccount(account, null, null)
            try {
                // Reading result blocks until the account manager finishes. Any failure is logged
                // and not rethrown, so callers cannot tell whether the removal succeeded.
                accountManagerFuture.result
            } catch (e: Exception) {
                Log.e(TAG, "Error removing account", e)
            }
        }
    }

    /**
     * Gets the mailbox name associated with the provided [Account] name
     *
     * @return the username
     */
    fun getUsername(): String? {
        // The cached name is filled by init and createAccount, so the account name is only a
        // fallback.
        mCachedUsername?.let { return it }
        return mCurrentAccount?.name
    }

    /**
     * Gets the password associated with the provided [Account]
     *
     * @return the password
     */
    fun getPassword(): String? {
        // A null password is not cached, so the next call asks the account manager again.
        mCachedPassword?.let { return it }
        val account = mCurrentAccount ?: return null
        var password: String? = null
        synchronized(mSyncLock) {
            try {
                password = mAccountManager.getPassword(account)
                mCachedPassword = password
            } catch (e: Exception) {
                // A failed read is treated as a broken session. A LogoutEvent is posted and null
                // is returned.
                EventBus.getDefault().post(LogoutEvent())
            }
        }
        return password
    }

    /**
     * A null or empty stored token clears the token and the AB sync timestamp, both in cache and
     * storage, and returns null. Any exception, or the lack of a current account, also returns
     * null.
     */
    fun getConsumerAuthToken(): String? {
        mCachedConsumerAuthToken?.let { return it }

        try {
            mCurrentAccount?.let { account ->
                var consumerAuthToken: String?
                synchronized(mSyncLock) {
                    consumerAuthToken = mAccountManager.getUserData(account, CONSUMER_AUTH_TOKEN_KEY)
                    mCachedConsumerAuthToken = consumerAuthToken
                }
                if (TextUtils.isEmpty(consumerAuthToken)) {
                    // HACK: if the consumer token is null, we must force additional cleanup
                    setConsumerAuthToken(null)
                    // With the timestamp gone, the next getABSyncSession sees the session as
                    // expired and clears it.
                    setAbSyncSessionTimestamp(null)
                    return null
                }
                return consumerAuthToken
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    fun setConsumerAuthToken(consumerAuthToken: String?) {
        // The cache is set even when there is no current account. The value is then only in memory
        // until clearCache runs.
        mCachedConsumerAuthToken = consumerAuthToken

        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, CONSUMER_AUTH_TOKEN_KEY, consumerAuthToken) }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Unlike the token getters, an empty UUID is returned as stored, with no cleanup.
     */
    fun getConsumerUUID(): String? {
        mCachedConsumerUUID?.let { return it }
        try {
            mCurrentAccount?.let { account ->
                var consumerUUID: String?
                synchronized(mSyncLock) {
                    consumerUUID = mAccountManager.getUserData(account, CONSUMER_UUID_KEY)
                    mCachedConsumerUUID = consumerUUID
                }
                return consumerUUID
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    fun setConsumerUUID(consumerUUID: String?) {
        mCachedConsumerUUID = consumerUUID
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, CONSUMER_UUID_KEY, consumerUUID) }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * A null or empty refresh token clears the AB sync session and its timestamp and returns null.
     * The refresh token field itself is left holding what was read.
     */
    fun getConsumerAuthRefreshToken(): String? {
        mCachedConsumerAuthRefreshToken?.let { return it }
        try {
            mCurrentAccount?.let { account ->
                var consumerAuthRefreshToken: String?
                synchronized(mSyncLock) {
                    consumerAuthRefreshToken = mAccountManager.getUserData(account, CONSUMER_AUTH_REFRESH_TOKEN_KEY)
                    mCachedConsumerAuthRefreshToken = consumerAuthRefreshToken
                }
                if (TextUtils.isEmpty(consumerAuthRefreshToken)) {
                    // HACK: if the consumer auth refresh token is null, we must force additional cleanup
                    setAbSyncSession(null)
                    setAbSyncSessionTimestamp(null)
                    return null
                }
                return consumerAuthRefreshToken
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    fun setConsumerAuthRefreshToken(consumerAuthRefreshToken: String?) {
        mCachedConsumerAuthRefreshToken = consumerAuthRefreshToken
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, CONSUMER_AUTH_REFRESH_TOKEN_KEY, consumerAuthRefreshToken) }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Only the exact string "true" counts. Missing data, any other text or an exception gives
     * false.
     */
    fun getIsMigrated(): Boolean {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) {
                    return mAccountManager.getUserData(account, IS_MIGRATED_KEY) == "true"
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Booleans are stored as the strings "true" and "false" to match the exact comparison in
     * getIsMigrated.
     */
    fun setIsMigrated(isMigrated: Boolean) {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, IS_MIGRATED_KEY, if (isMigrated) "true" else "false") }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Gets the role for the currently active user account.
     *
     * @return the role, else null
     */
    fun getRole(): String? {
        try {
            // The account manager's value is returned directly, so a missing role comes back as
            // null.
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { return mAccountManager.getUserData(account, ROLE_KEY) } }
        } catch (e: Exception) {
            // TODO: handle errors
        }
        return null
    }

    /**
     * Sets the role for the currently active user account.
     *
     * @param role to set
     */
    fun setRole(role: String?) {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, ROLE_KEY, role) } }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Gets the account number for the currently active user account.
     *
     * @return the account number, else null
     */
    val accountNumber: String?
        get() {
            // Has no cache, so each read goes to the account manager under the lock.
            try {
                mCurrentAccount?.let { account ->
                    synchronized(mSyncLock) {
                        return mAccountManager.getUserData(
                            account,
                            ACCOUNT_NUMBER_KEY
                        )
                    }
                }
            } catch (e: Exception) {
                // implicitly return null
            }
            return null
        }

    /**
     * Sets the account number for the currently active user account.
     *
     * @param accountNumber to set
     */
    fun setAccountNumber(accountNumber: String?) {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, ACCOUNT_NUMBER_KEY, accountNumber) } }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Gets the user id for the currently active user account.
     *
     * @return the user id, else 0.
     */
    fun getUserId(): Int {
        // Missing or non-numeric data gives 0. For example, "42" gives 42 and "abc" gives 0.
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { return mAccountManager.getUserData(account, USER_ID_KEY)?.toIntOrNull() ?: 0 }
            }
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * Sets the user id for the currently active user account.
     *
     * @param userId the user id
     */
    fun setUserId(userId: Int) {
        try {
            // Stored as decimal text so getUserId can parse it back with toIntOrNull.
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, USER_ID_KEY, userId.toString()) } }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Same rule as getIsMigrated: only the stored string "true" gives true.
     */
    fun getCQA(): Boolean {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) {
                    return mAccountManager.getUserData(
                        account,
                        IS_CQA_KEY
                    ) == "true"
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun setCQA(isCQA: Boolean) {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, IS_CQA_KEY, if (isCQA) "true" else "false") }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A missing key, another value or an exception all give false.
     */
    fun getOtpA(): Boolean {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { return mAccountManager.getUserData(account, IS_OTP_KEY) == "true" } }
        } catch (e: Exception) {
        }
        return false
    }

    fun setOtpA(isOtpA: Boolean) {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, IS_OTP_KEY, if (isOtpA) "true" else "false") } }
        } catch (e: Exception) {
            // TODO: handle errors
        }
    }

    /**
     * Parsed the same way as getUserId, so a missing or malformed value reads as 0.
     */
    fun getTokenExpiration(): Int {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { return mAccountManager.getUserData(account,
                    TOKEN_EXPIRATION_KEY)?.toIntOrNull() ?: 0 }
            }
        } catch (e: Exception) {
        }
        return 0
    }

    fun setTokenExpiration(tokenExpiration: Int) {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { mAccountManager.setUserData(account, TOKEN_EXPIRATION_KEY, tokenExpiration.toString()) }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns 0 when no start has been stored or the text is not a valid Int.
     */
    fun getSessionStart(): Int {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { return mAccountManager.getUserData(account,
                    SESSION_START_KEY)?.toIntOrNull() ?: 0 }
            }
        } catch (e: Exception) {
        }
        return 0
    }

    fun setSessionStart(sessionStart: Int) {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, SESSION_START_KEY, sessionStart.toString()) } }
        } catch (e: Exception) {
        }
    }

    /**
     * Kotlin's String?.toBoolean is true only for "true", ignoring case, and false for null. With
     * the early return, a missing value gives false whether or not the user is logged in.
     */
    fun getHasEarthLinkEmail(): Boolean {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) {
                    val value = mAccountManager.getUserData(
                        account,
                        HAS_EARTHLINK_EMAIL_KEY
                    )
                    if (value == null && AILoginManager.isLoggedIn) return false
                    return value.toBoolean()
                }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
        return false
    }

    /**
     * value.toString() writes "true" or "false", which toBoolean in the getter reads back.
     */
    fun setHasEarthlinkEmail(value: Boolean) {
        try {
            mCurrentAccount?.let {
                synchronized(mSyncLock) {
                    mAccountManager.setUserData(
                        it, HAS_EARTHLINK_EMAIL_KEY, value.toString() )
                }
            }
        } catch (e: Exception) {
            // TODO: handle errors
            // ignore
        }
    }

    /**
     * Reads the same way as getHasEarthLinkEmail, with a missing value giving false.
     */
    fun getCFS3(): Boolean {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) {
                    val value = mAccountManager.getUserData(
                        account,
                        CFS3
                    )
                    if (value == null && AILoginManager.isLoggedIn) return false
                    return value.toBoolean()
                }
            }
        } catch (e: Exception) {
            // TODO: handle errors
        }
        return false
    }

    fun setCFS3(value: Boolean) {
        try {
            mCurrentAccount?.let {
                synchronized(mSyncLock) {
                    mAccountManager.setUserData(
                        it, CFS3, value.toString() )
                }
            }
        } catch (e: Exception) {
            // TODO: handle errors
            // ignore
        }
    }

    /**
     * Uses -1 as its "not set" value, unlike the other Int getters, which use 0.
     */
    fun getOwnerId(): Int {
        try {
            mCurrentAccount?.let { account ->
                synchronized(mSyncLock) { return mAccountManager.getUserData(account, OWNER_ID_KEY)?.toIntOrNull() ?: -1 }
            }
        } catch (e: Exception) {
        }
        return -1
    }

    fun setOwnerId(id: Int) {
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, OWNER_ID_KEY, id.toString()) } }
        } catch (e: Exception) {
            // TODO: handle exceptions
        }
    }

    /**
     * Returns the session only if it and its timestamp are non-empty and the timestamp is at most
     * 6 hours (21,600,000 ms) old. An empty value, a timestamp that fails to parse, or an older
     * session clears both in cache and storage and returns null. For example, a stamp 7 hours old
     * differs by 25,200,000 ms and is cleared, while one exactly 6 hours old is kept. Parsing uses
     * the default locale's date-time format, so a stamp written under another locale may fail to
     * parse and be cleared.
     */
    fun getABSyncSession(): String? {
        // A cached session goes through the same age check below as values read from the
        // account manager.
        val cachedSession = mCachedABSyncSession
        try {
            val session: String?
            val timestampStr: String?
            if (cachedSession != null) {
                session = cachedSession
                // getABSyncSessionTimestamp serves its own cache first and reads storage only when
                // that is empty.
                timestampStr = getABSyncSessionTimestamp()
            } else {
                val account = mCurrentAccount ?: return null
                synchronized(mSyncLock) {
                    session = mAccountManager.getUserData(account, AB_SYNC_SESSION_KEY)
                    timestampStr = mAccountManager.getUserData(account, AB_SYNC_SESSION_TIMESTAMP_KEY)
                    // Both values are cached before validation. If the check below fails, they are
                    // set back to null at once.
                    mCachedABSyncSession = session
                    mCachedABSyncSessionTimestamp = timestampStr
                }
            }
            try {
                // a session without a timestamp is treated as expired
                if (session.isNullOrEmpty() || timestampStr.isNullOrEmpty()) throw NullPointerException()
                // get a date formatter that parses our timestamp string format
                val formatter = SimpleDateFormat.getDateTimeInstance()
                // parse the timestamp
                val timestamp = formatter.parse(timestampStr).time
                // is it more than 6 hours old?
                if (System.currentTimeMillis() - timestamp > 6 * 3600000) throw RuntimeException()
            } catch (e: Exception) {
                // force cleanup
                setAbSyncSession(null)
                setAbSyncSessionTimestamp(null)
                return null
            }
            return session
        } catch (e: Exception) {
            return null
        }
    }

    fun setAbSyncSession(session: String?) {
        mCachedABSyncSession = session
        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, AB_SYNC_SESSION_KEY, session) } }
        } catch (e: Exception) {
            // TODO: handle exceptions
        }
    }

    /**
     * Returns the raw text with no age or format check. Validation happens only in
     * getABSyncSession.
     */
    fun getABSyncSessionTimestamp(): String? {
        mCachedABSyncSessionTimestamp?.let { return it }
        try {
            mCurrentAccount?.let { account ->
                var session: String? = null
                synchronized(mSyncLock) {
                    session = mAccountManager.getUserData(account, AB_SYNC_SESSION_TIMESTAMP_KEY)
                    mCachedABSyncSessionTimestamp = session
                }
                return session
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The stamp should come from SimpleDateFormat.getDateTimeInstance().format, or
     * getABSyncSession will fail to parse it and clear the session.
     */
    fun setAbSyncSessionTimestamp(stamp: String?) {
        mCachedABSyncSessionTimestamp = stamp

        try {
            mCurrentAccount?.let { account -> synchronized(mSyncLock) { mAccountManager.setUserData(account, AB_SYNC_SESSION_TIMESTAMP_KEY, stamp) } }
        } catch (e: Exception) {
            // TODO: handle exceptions
        }
    }

    companion object {
        private const val TAG = "AuthenticationManager"
        /**
         * getAccountsByType and the change listener both filter on this type. Changing it would
         * hide every existing account from this manager.
         */
        private const val ACCOUNT_TYPE: String = "com.belrivik.myearthlink.email"
        /**
         * These strings are the user data keys on the stored account. Renaming any of them makes
         * previously stored values unreadable.
         */
        private const val CONSUMER_AUTH_TOKEN_KEY: String = "consumer_auth_token"
        private const val CONSUMER_UUID_KEY: String = "consumer_uuid"
        private const val CONSUMER_AUTH_REFRESH_TOKEN_KEY: String = "consumer_auth_refresh_token"
        private const val IS_MIGRATED_KEY: String = "is_migrated"
        private const val ROLE_KEY: String = "role"
        private const val ACCOUNT_NUMBER_KEY: String = "account_number"
        private const val USER_ID_KEY: String = "user_id"
        private const val IS_CQA_KEY: String = "is_cqa"
        private const val IS_OTP_KEY: String = "is_otp"
        private const val TOKEN_EXPIRATION_KEY: String = "token_expiration"
        private const val SESSION_START_KEY: String = "session_start"
        private const val HAS_EARTHLINK_EMAIL_KEY: String = "consumer_auth_has_elink_email"
        private const val OWNER_ID_KEY: String = "consumer_auth_owner_id"
        private const val AB_SYNC_SESSION_KEY: String = "ab_sync_session"
        private const val AB_SYNC_SESSION_TIMESTAMP_KEY: String = "ab_sync_session_timestamp"
        private const val CFS3: String = "CFS3"

        @Volatile
        private var sSingleton: AuthenticationManager? = null

        /**
         * Double-checked locking on the volatile field creates exactly one instance. The first
         * call runs init, which registers the listener and may block while removing extra
         * accounts.
         */
        @JvmStatic
        fun singleton(): AuthenticationManager =
            sSingleton ?: synchronized(this) {
                sSingleton ?: AuthenticationManager().also { sSingleton = it }
            }
    }
}
