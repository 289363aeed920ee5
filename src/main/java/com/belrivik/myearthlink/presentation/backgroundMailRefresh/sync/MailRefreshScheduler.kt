package com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.belrivik.myearthlink.managers.PrefsManager

import java.util.concurrent.TimeUnit

/**
 * Schedules the mail refresh jobs.
 *
 * Two flavors:
 *  - Periodic background refresh, driven by the "Mail Fetch Interval" setting.
 *  - Push-triggered expedited refresh.
 */
object MailRefreshScheduler {

    /**
     * Unique names keep one periodic job and one push job, and rescheduling replaces rather than
     * duplicates them.
     */
    private const val WORK_NAME = "mail_periodic_refresh"
    private const val PUSH_WORK_NAME = "mail_push_refresh"

    // When the "use only WiFi" preference is set the worker only runs on
    // unmetered (WiFi) connections; otherwise it runs as soon as any connection
    // is available. Re-evaluated on every schedule().
    private fun buildConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(
                if (PrefsManager.getUseOnlyWifi()) NetworkType.UNMETERED else NetworkType.CONNECTED
            )
            .build()

    /**
     * Apply the current settings: (re)schedules the periodic job, or cancels it
     * when background refresh is off.
     */
    fun schedule(context: Context) {
        // The default of true means refresh stays on until the preference is explicitly cleared.
        if (!PrefsManager.getBackgroundRefresh(true)) {
            cancel(context)
            return
        }
        val constraints = buildConstraints()
        // WorkManager will not repeat more often than every 15 minutes, so the shortest choice is
        // already the floor.
        val request = PeriodicWorkRequestBuilder<MailRefreshWorker>(
            intervalMinutes(PrefsManager.getMailFetchInterval()),
            TimeUnit.MINUTES,
        )
            .setConstraints(constraints)
            .setInputData(Data.Builder().putString(MailRefreshWorker.KEY_TRIGGER, MailRefreshWorker.TRIGGER_PERIODIC).build())
            .build()

        // UPDATE changes the interval and constraints of the existing job in place instead of
        // cancelling and enqueuing a new one.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    /**
     * Run an immediate mail sync triggered by a push. Expedited so it starts
     * promptly; exposed as a static-style [JvmStatic] function.
     */
    @JvmStatic
    fun enqueueExpeditedMailSync(context: Context) {
        // When the app's expedited quota is used up, the sync runs as ordinary work instead of
        // being rejected.
        val request = OneTimeWorkRequestBuilder<MailRefreshWorker>()
            .setConstraints(buildConstraints())
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setInputData(Data.Builder().putString(MailRefreshWorker.KEY_TRIGGER, MailRefreshWorker.TRIGGER_PUSH).build())
            .build()

        // KEEP drops new pushes while one push sync is still pending or running, so a burst of
        // pushes gives a single sync.
        WorkManager.getInstance(context).enqueueUniqueWork(
            PUSH_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    /** Map a "Mail Fetch Interval" selection to a period in minutes. */
    private fun intervalMinutes(selection: Int): Long = when (selection) {
        // Selection is a list index: 0 → 15 min, 1 → 60, 2 → 240, and any other value, negatives
        // included, → 1440 (one day).
        0 -> 15L
        1 -> 60L
        2 -> 240L
        else -> 1440L
    }
}
