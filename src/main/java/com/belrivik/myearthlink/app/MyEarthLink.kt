/*
 * Boots the application process. It starts Koin with five modules and installs a crash-reporting
 * exception handler. Manager setup, legacy cleanup, mail-refresh scheduling and a first
 * quota/prefs fetch run on one background thread. Meanwhile the main thread registers for login
 * events, fixes the locale, requests the Firebase token and tracks the visible activity. The
 * companion holds the shared state: appContext is assigned first in onCreate, and currentActivity
 * is kept current by lifecycle callbacks. A LoginEvent reruns checkForQuotaAndPrefs, which checks
 * login state, credentials and network before sending quota and prefs requests whose callbacks
 * write into PrefsManager.
 */
package com.belrivik.myearthlink.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDexApplication
import com.belrivik.myearthlink.core.di.modules.managerModule
import com.belrivik.myearthlink.core.di.modules.networkModule
import com.belrivik.myearthlink.core.di.modules.repositoryModule
import com.belrivik.myearthlink.core.di.modules.useCaseModule
import com.belrivik.myearthlink.core.di.modules.viewModelModule
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.AuthenticationManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ElnkNotificationManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshScheduler
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.mailsync.MailOperationCallback
import com.belrivik.myearthlink.presentation.mail.mailsync.MailPrefResponse
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.belrivik.myearthlink.presentation.mail.mailsync.MailSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.FirebaseCrashReporter
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.NonceWrapper
import com.belrivik.myearthlink.util.events.LoginEvent
import com.belrivik.myearthlink.util.events.QuotaUpdatedEvent
import com.belrivik.myearthlink.util.receivers.UpdateTaskReceiver
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MyEarthLink : MultiDexApplication() {

    /**
     * The Koin delegate resolves on first access, which happens inside the startup thread, so
     * startKoin must already have run by then.
     */
    private val mailSyncManager: MailSyncManager by inject()

    init {
        Log.d(TAG, "Constructor")
    }

    override fun onCreate() {
        Log.d(TAG, "onCreate()")
        super.onCreate()
        // Assigned before anything else because the startup thread and the companion getters read
        // it; reading a lateinit before assignment throws UninitializedPropertyAccessException.
        appContext = this
        val modules = listOf(
            networkModule,
            repositoryModule,
            useCaseModule,
            viewModelModule,
            managerModule
        )

        // Has to finish before the startup thread starts, since that thread reads the injected
        // mailSyncManager.
        startKoin {
            androidContext(this@MyEarthLink)
            modules(modules)
        }

        // Installed before any other work so that throwables escaping later code, including Errors
        // the startup thread does not catch, go through crash reporting.
        setExceptionHandler()
        // Only Exception is caught at the bottom, so one failing step skips the rest of the block
        // but the process keeps running.
        Thread {
            try {
                // Initialize managers in background to keep the main thread free
                CacheManager.singleton()
                AuthenticationManager.singleton()
                PrefsManager.getsGlobalPreferences()
                // This is the first read of the lazy delegate and triggers its Koin resolution.
                MailSyncManager.setInstance(mailSyncManager)
                
                // Clean up legacy databases
                deleteLiveInfraDb()
                NonceWrapper.nonceInit()
                
                // Cancel legacy periodic alarm
                try {
                    // Wrapped separately so a failure here does not skip scheduling and the
                    // quota/prefs fetch below.
                    UpdateTaskReceiver().stopPeriodicTaskHeartBeat(appContext)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to cancel legacy periodic alarm", e)
                }
                
                // Schedule background mail refresh for logged-in users with an EarthLink mailbox
                if (AILoginManager.isLoggedIn() && AILoginManager.getHasElnkEmail()) {
                    MailRefreshScheduler.schedule(appContext)
                }

                checkForQuotaAndPrefs()
            } catch (e: Exception) {
                Log.e(TAG, "Background startup init failed", e)
            }
        }.start()

        // Register for LoginEvent to fetch quota and prefs again on login
        EventBus.getDefault().register(this)
        
        // Changes the default locale for the whole process, so formatting done after this point
        // uses US conventions.
        Locale.setDefault(Locale.US)
        ApplicationFirebaseEventQueue.setContext(this)
        // The listener runs when the token task succeeds, and the write to PrefsManager is moved
        // to a fresh thread. The !! cannot throw because TextUtils.isEmpty returns true for null.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token: String? ->
            if (!TextUtils.isEmpty(token)) {
                Log.d(TAG, token!!)
                Thread {
                    PrefsManager.setFirebaseToken(token)
                }.start()
            }
        }

        ElnkNotificationManager.initialize()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.d(TAG, "onActivityCreated: " + activity.localClassName)
            }

            override fun onActivityStarted(activity: Activity) {
                Log.d(TAG, "onActivityStarted: " + activity.localClassName)
                // Set on both start and resume, so an activity that is started but not yet resumed
                // is already reachable.
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                Log.d(TAG, "onActivityResumed: " + activity.localClassName)
                currentActivity = activity
                // Runs after currentActivity is updated, so pending dialogs can attach to the
                // activity that just resumed.
                UIUtils.showPendingDialogs()
            }

            override fun onActivityPaused(activity: Activity) {
                Log.d(TAG, "onActivityPaused: " + activity.localClassName)
            }

            override fun onActivityStopped(activity: Activity) {
                Log.d(TAG, "onActivityStopped: " + activity.localClassName)
                // The identity check matters when moving from A to B: B starts before A stops, and
                // clearing unconditionally would wipe B.
                if (currentActivity === activity) {
                    currentActivity = null
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Log.d(TAG, "onActivitySaveInstanceState: " + activity.localClassName)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.localClassName)
            }
        })
    }

    /**
     * Runs once per install, guarded by a stored flag. It removes the old database file and its
     * "-journal" sidecar. The flag is set on every pass through the loop whether or not a file
     * existed or delete() returned true, so a logged deletion status of false is never retried.
     */
    private fun deleteLiveInfraDb() {
        if (!PrefsManager.getIsInfraDbDeleted()) {
            val file = this.applicationContext.getDatabasePath("lp_infra_tables.db")
            val journalFile = File(file.path + "-journal")
            val files = listOf(file, journalFile)

            for (f in files) {
                if (f.exists()) {
                    val status = f.delete()
                    Log.d(TAG, "File " + f.name + " deletion status: " + status)
                }
                PrefsManager.setIsInfraDbDeleted(true)
            }
        }
    }

    private fun setExceptionHandler() {
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Reports the crash, then passes it to the previously installed handler. If there was
        // none, the process exits with status 2.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            Log.e(TAG, "Uncaught exception", e)
            // A throwable without a message is reported with a fixed fallback text.
            FirebaseCrashReporter.reportCrash(e.message ?: "Uncaught exception!")
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e)
            }
            if (defaultUncaughtExceptionHandler == null) {
                System.exit(2)
                // Only reachable if System.exit returns, which it should not.
                throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
            }
        }
    }

    /**
     * Android does not call onTerminate on production devices, so in practice the EventBus
     * registration lasts as long as the process.
     */
    override fun onTerminate() {
        EventBus.getDefault().unregister(this)
        super.onTerminate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Log.i("checkkkkk===>","onLogin checkForQuotaAndPrefs")
        // Delivered on the main thread, so the credential and network checks plus request dispatch
        // are moved to a new thread.
        Thread { checkForQuotaAndPrefs() }.start()
    }

    companion object {
        const val TAG = "MyEarthLink"
        /**
         * Renames the generated getter, which would otherwise clash with the explicit
         * getAppContext() below on the JVM; currentActivity uses the same approach.
         */
        @get:JvmName("appContextValue")
        lateinit var appContext: MyEarthLink
            private set
        @get:JvmName("currentActivityValue")
        var currentActivity: Activity? = null
            private set

        @JvmStatic
        fun getAppContext(): MyEarthLink = appContext

        @JvmStatic
        fun getCurrentActivity(): Activity? = currentActivity

        @JvmStatic
        fun checkForQuotaAndPrefs() {
            val uuid = AILoginManager.getConsumerUUID()
            val token = AILoginManager.getConsumerAuthToken()
            // Any missing piece stops the fetch. The warning logs only whether the UUID and token
            // are present, never their values.
            if (!AILoginManager.isLoggedIn() || !AILoginManager.getHasElnkEmail() || 
                uuid.isNullOrEmpty() || token.isNullOrEmpty()) {
                Log.w(TAG, "checkForQuotaAndPrefs: Skipping fetch. LoggedIn=${AILoginManager.isLoggedIn()}, " +
                        "HasEmail=${AILoginManager.getHasElnkEmail()}, " +
                        "UUID=${if (uuid.isNullOrEmpty()) "MISSING" else "PRESENT"}, " +
                        "Token=${if (token.isNullOrEmpty()) "MISSING" else "PRESENT"}")
                return
            }

            // Quota and prefs are requested one after the other, each with its own callback, so a
            // failure in one only logs and does not affect the other.
            if (NetworkUtils.isNetworkAvailable(null, false, false)) {
                checkForMailQuota()
                checkForMailPrefs()
            } else {
                Log.d(TAG, "checkForQuotaAndPrefs: No internet connection. Skipping fetch.")
            }
        }

        @JvmStatic
        fun checkForMailQuota() {
            MessageManager.singleton().getMailQuota(object : MailOperationCallback {
                override fun succeeded(data: Any?) {
                    // Null or any other type ends the callback silently; nothing is stored and no
                    // event is posted.
                    val mailQuota = data as? MailQuota ?: return
                    // limit/used are in KB and stored in KB, the unit MailFragment reads
                    PrefsManager.setMailTotalQuota(mailQuota.limit)
                    PrefsManager.setMailUsedQuota(mailQuota.used)
                    // Posted after both values are stored, so subscribers reading PrefsManager see
                    // the new limit and usage.
                    EventBus.getDefault().post(QuotaUpdatedEvent())
                }

                override fun failed(exception: ELMailException?) {
                    Log.e(TAG, "Failed to get mail quota", exception)
                }
            })
        }

        fun checkForMailPrefs() {
            MessageManager.singleton().getMailPrefs(object : MailOperationCallback {
                override fun succeeded(data: Any?) {
                    // Same guard as the quota callback: unexpected or null data leaves the stored
                    // preference unchanged.
                    val mailPrefResponse = data as? MailPrefResponse ?: return
                    // Stored under the name compose reads.
                    PrefsManager.setSaveCopyToSentFolderCompose(mailPrefResponse.isSaveSentTo)
                }

                override fun failed(exception: ELMailException?) {
                    Log.e(TAG, "Failed to get mail preferences", exception)
                }
            })
        }
    }
}
