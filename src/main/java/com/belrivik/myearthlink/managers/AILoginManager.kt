/*
 * Exposes the signed-in account's credentials, tokens, role and feature flags as static accessors
 * that delegate to the AuthenticationManager singleton, and coordinates what happens after login,
 * during session refresh and at logout. Callers use the companion; logout and
 * checkAndRefreshSession fetch the Koin-registered instance so that they can reach the injected
 * AuthApiUseCase. Logout shows progress on the main thread and calls the server on IO. It then
 * always runs local cleanup, split between the IO and main dispatchers, and only returns to the
 * main thread to finish. An AtomicBoolean keeps a second logout from starting while one is in
 * flight.
 */
package com.belrivik.myearthlink.managers

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshScheduler
import com.belrivik.myearthlink.presentation.mail.mailsync.MailSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.MyAccountDataCache
import com.belrivik.myearthlink.util.ProgressUtils
import org.koin.java.KoinJavaComponent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Companion code obtains instances from Koin, so a Koin definition for this class must be
 * registered before logout or checkAndRefreshSession is called, or the lookup fails.
 */
class AILoginManager(private val authApiUseCase: AuthApiUseCase) {

    companion object {
        /**
         * Role codes are compared by exact string equality with the stored role, so a null role or
         * a differently cased value matches none of isPrimary, isSecondary or isOwner.
         */
        private const val PRIMARY: String = "pri"
        private const val SECONDARY: String = "sec"
        private const val OWNER: String = "own"

        @JvmStatic
        fun getUsername(): String? {
            return AuthenticationManager.singleton().getUsername()
        }

        /**
         * The getter needs its own JVM name because a property named username would otherwise
         * compile to getUsername(), which clashes with the function above. The same applies to the
         * other JvmName getters in this companion.
         */
        @JvmStatic
        @get:JvmName("usernameValue")
        val username: String?
            get() = getUsername()

        @JvmStatic
        fun getPassword(): String? {
            return AuthenticationManager.singleton().getPassword()
        }

        @JvmStatic
        @get:JvmName("passwordValue")
        val password: String?
            get() = getPassword()

        @JvmStatic
        fun getConsumerAuthToken(): String? {
            return AuthenticationManager.singleton().getConsumerAuthToken()
        }

        @JvmStatic
        fun setConsumerAuthToken(authToken: String?) {
            AuthenticationManager.singleton().setConsumerAuthToken(authToken)
        }

        @JvmStatic
        fun getHasElnkEmail(): Boolean {
            return AuthenticationManager.singleton().getHasEarthLinkEmail()
        }

        @JvmStatic
        @get:JvmName("hasElnkEmailValue")
        val hasElnkEmail: Boolean
            get() = getHasElnkEmail()

        @JvmStatic
        fun setHasElnkEmail(hasEarthlinkEmail: Boolean) {
            AuthenticationManager.singleton().setHasEarthlinkEmail(hasEarthlinkEmail)
        }

        @JvmStatic
        fun getOwnerId(): Int {
            return AuthenticationManager.singleton().getOwnerId()
        }

        @JvmStatic
        fun setOwnerId(ownerId: Int) {
            AuthenticationManager.singleton().setOwnerId(ownerId)
        }

        @JvmStatic
        fun getConsumerUUID(): String? {
            return AuthenticationManager.singleton().getConsumerUUID()
        }

        @JvmStatic
        @get:JvmName("consumerUUIDValue")
        val consumerUUID: String?
            get() = getConsumerUUID()

        @JvmStatic
        fun setConsumerUUID(consumerUUID: String?) {
            AuthenticationManager.singleton().setConsumerUUID(consumerUUID)
        }

        @JvmStatic
        fun isMigrated(): Boolean {
            return AuthenticationManager.singleton().getIsMigrated()
        }

        @JvmStatic
        fun setMigrated(isMigrated: Boolean) {
            AuthenticationManager.singleton().setIsMigrated(isMigrated)
        }

        @JvmStatic
        fun getRole(): String? {
            return AuthenticationManager.singleton().getRole()
        }

        @JvmStatic
        fun setRole(role: String?) {
            AuthenticationManager.singleton().setRole(role)
        }

        @JvmStatic
        fun getAccountNumber(): String? {
            return AuthenticationManager.singleton().accountNumber
        }

        @JvmStatic
        @get:JvmName("accountNumberValue")
        val accountNumber: String?
            get() = getAccountNumber()

        @JvmStatic
        fun setAccountNumber(accountNumber: String?) {
            AuthenticationManager.singleton().setAccountNumber(accountNumber)
        }

        @JvmStatic
        fun getUserId(): Int {
            return AuthenticationManager.singleton().getUserId()
        }

        @JvmStatic
        @get:JvmName("userIdValue")
        val userId: Int
            get() = getUserId()

        @JvmStatic
        fun setUserId(userId: Int) {
            AuthenticationManager.singleton().setUserId(userId)
        }

        @JvmStatic
        fun getTokenExpiration(): Int {
            return AuthenticationManager.singleton().getTokenExpiration()
        }

        @JvmStatic
        fun setTokenExpiration(tokenExpiration: Int) {
            AuthenticationManager.singleton().setTokenExpiration(tokenExpiration)
        }

        @JvmStatic
        fun getSessionStart(): Int {
            return AuthenticationManager.singleton().getSessionStart()
        }

        @JvmStatic
        fun setSessionStart(sessionStart: Int) {
            AuthenticationManager.singleton().setSessionStart(sessionStart)
        }

        @JvmStatic
        fun getConsumerAuthRefreshToken(): String? {
            return AuthenticationManager.singleton().getConsumerAuthRefreshToken()
        }

        @JvmStatic
        fun setConsumerAuthRefreshToken(refreshToken: String?) {
            AuthenticationManager.singleton().setConsumerAuthRefreshToken(refreshToken)
        }

        @JvmStatic
        fun getABSyncSession(): String? {
            return AuthenticationManager.singleton().getABSyncSession()
        }

        @JvmStatic
        fun setABSyncSession(session: String?) {
            AuthenticationManager.singleton().setAbSyncSession(session)
        }

        @JvmStatic
        fun setABSyncSessionTimestamp(stamp: String?) {
            AuthenticationManager.singleton().setAbSyncSessionTimestamp(stamp)
        }

        /**
         * Clears the temporary MFA token on every call, even when no mail setup follows. The inbox
         * is made the current folder before cached folders load, a full sync starts and the
         * message list refreshes, so those steps run with that folder already selected.
         */
        @JvmStatic
        fun loginComplete() {
            PrefsManager.setTempAuthTokenMfa("")
            // Setup runs only when both a username and a password are stored and the account has
            // mail. Otherwise the method does nothing beyond the MFA token reset.
            if (isLoggedIn() && getHasElnkEmail()) {
                PrefsManager.setMailLoadedData("")
                FolderManager.singleton().setCurrentFolder("INBOX", "Inbox")

                FolderManager.singleton().loadCachedFolders()
                MailBackgroundSyncManager.startFullSync()
                MessageManager.singleton().refreshMessageList(true, false, null)

                // Scheduling uses the application context rather than an activity, so the schedule
                // is not tied to any screen.
                MailRefreshScheduler.schedule(MyEarthLink.getAppContext())
                FolderManager.singleton().notifyDataChanges()

                // Contacts refresh after the mail setup steps.
                ContactManager.singleton().refresh()
            }
        }

        @JvmStatic
        fun isLoggedIn(): Boolean {
            // TextUtils.isEmpty treats null as empty. For example, username "a" with password null
            // gives false, and both values non-empty gives true.
            return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword())
        }

        @JvmStatic
        @get:JvmName("isLoggedInValue")
        val isLoggedIn: Boolean
            get() = isLoggedIn()

        @JvmStatic
        fun isPrimary(): Boolean {
            return PRIMARY == AuthenticationManager.singleton().getRole()
        }

        @JvmStatic
        fun isSecondary(): Boolean {
            return SECONDARY == AuthenticationManager.singleton().getRole()
        }

        val CFS3: Boolean
            get() = AuthenticationManager.singleton().getCFS3()

        fun setCFS3(value: Boolean) {
            AuthenticationManager.singleton().setCFS3(value)
        }

        val cQA: Boolean
            get() = AuthenticationManager.singleton().getCQA()

        fun setCQA(isCqa: Boolean) {
            AuthenticationManager.singleton().setCQA(isCqa)
        }

        val otpA: Boolean
            get() = AuthenticationManager.singleton().getOtpA()

        fun setOtpA(isOtpA: Boolean) {
            AuthenticationManager.singleton().setOtpA(isOtpA)
        }

        val isOwner: Boolean
            get() = OWNER == AuthenticationManager.singleton().getRole()

        @JvmStatic
        fun logout(callback: LogoutCallback? = null) {
            val manager: AILoginManager = KoinJavaComponent.get(AILoginManager::class.java)
            manager.performLogout(callback)
        }

        /**
         * Fire-and-forget: returns immediately, and any outcome of the refresh is only printed.
         */
        @JvmStatic
        fun checkAndRefreshSession() {
            val manager: AILoginManager =
                KoinJavaComponent.get(AILoginManager::class.java)
            manager.checkAndRefreshMainSession()
        }
    }
    /**
     * Launches on a fresh IO scope that no lifecycle owns, so the caller cannot cancel or await
     * it. Exceptions are caught and printed, so a failed refresh never propagates.
     */
    private fun checkAndRefreshMainSession() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                authApiUseCase.checkAndRefreshSession()
                println("checkAndRefreshSession called")
            } catch (e: Exception) {
                println("checkAndRefreshSession failed: ${e.message}")
            }
        }
    }

    /**
     * Callback interface for logout operation
     */
    fun interface LogoutCallback {
        /**
         * Called on the main thread when the complete logout operation
         * (both API call and local cleanup) is finished.
         * This is called even if the API call fails, to ensure local cleanup completes.
         */
        fun onLogoutComplete()
    }

    /**
     * Cleared only at the end of performLogout's main-thread finish, so the guard covers the
     * server call and both cleanup phases.
     */
    private val isLoggingOut = AtomicBoolean(false)

    /**
     * Performs logout:
     * 1. Main Thread: Shows progress bar
     * 2. IO Thread: Invalidate token on server, then perform local cleanup
     * 3. Main Thread: Run UI cleanup, hide progress bar
     *
     * @param callback The callback to notify when the complete operation is finished
     */
    private fun performLogout(callback: LogoutCallback?) {
        // The first caller flips false to true and proceeds. Any call made while that logout runs
        // gets false and returns at once, and its callback is never invoked.
        if (!isLoggingOut.compareAndSet(false, true)) {
            println("Logout already in progress, ignoring duplicate request")
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Show progress bar on the main thread
            val activity = MyEarthLink.getCurrentActivity()
            // With no current activity, no progress dialog appears but logout still proceeds.
            // ProgressUtils.hide is called at the end either way.
            if (activity != null) {
                val title = activity.getString(R.string.logout_title_txt)
                ProgressUtils.show(activity, title, "Please wait...")
            }

            // withContext suspends the main-thread coroutine until the whole IO block, including
            // cleanup, completes.
            withContext(Dispatchers.IO) {
                // The finally block runs whether logout() succeeds, throws an Exception, or throws
                // something else. Local cleanup therefore happens even when the server call fails,
                // as the callback contract requires.
                try {
                    // call the invalidate token API call
                    authApiUseCase.logout()
                    println("Logout successful")
                } catch (e: Exception) {
                    println("Logout failed: ${e.message}")
                } finally {
                    // Perform local cleanup after API call
                    performLocalLogoutCleanup()

                    // Post-local cleanup actions that need to run on the main thread
                    withContext(Dispatchers.Main) {
                        // The flag is reset before hide and the callback, so a logout requested
                        // from inside onLogoutComplete is accepted rather than ignored.
                        isLoggingOut.set(false)
                        ProgressUtils.hide()
                        // Invoked on the main thread after both cleanup phases have finished.
                        callback?.onLogoutComplete()
                    }
                }
            }
        }
    }

    /**
     * Performs the local data cleanup, split into IO and Main threads.
     */
    private suspend fun performLocalLogoutCleanup() {
        // IO Thread Operations (disk and cache cleanup)
        withContext(Dispatchers.IO) {
            // Disk-touching work runs on IO: background sync state, the stored account,
            // preferences and both caches are cleared in this order.
            MailBackgroundSyncManager.reset()
            AuthenticationManager.singleton().removeCurrentAccount()
            PrefsManager.logout()
            CacheManager.singleton().reset()
            MyAccountDataCache.singleton().resetCache()
            try {
                // Glide requires clearDiskCache to run off the main thread, which is why it sits
                // in the IO block. A failure is printed so that it does not abort the remaining
                // logout steps.
                Glide.get(MyEarthLink.getAppContext()).clearDiskCache()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Main Thread Operations (UI Cleanup, Glide memory, etc.)
        withContext(Dispatchers.Main) {
            // These managers are reset on the main thread, after the IO phase has removed the
            // account.
            ContactManager.singleton().reset()
            FolderManager.singleton().reset()
            MessageManager.singleton().reset(true)
            MailSyncManager.reset()
            // Cancels any pending mail notification so nothing from the signed-out account remains
            // visible.
            ElnkNotificationManager.cancelMailNotification(MyEarthLink.getAppContext())
            try {
                // Glide requires clearMemory on the main thread, the counterpart of the disk clear
                // above. A failure is caught here so that the sign-out event below still fires.
                Glide.get(MyEarthLink.getAppContext()).clearMemory()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The sign-out analytics event fires last, after all local cleanup, whether or not the
            // server call succeeded.
            ApplicationFirebaseEventQueue().fireEvent(
                "MyAccount_SignOut",
                1
            )
        }
    }
}
