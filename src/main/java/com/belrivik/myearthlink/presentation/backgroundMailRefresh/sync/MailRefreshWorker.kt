package com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync

import android.content.Context
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager

/**
 * Background mail refresh worker. Triggered either by [MailRefreshScheduler]'s
 * periodic job (a "Mail Fetch Interval" tick) or immediately by a push.
 */
class MailRefreshWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Returning success rather than failure or retry stops WorkManager from retrying, and the
        // periodic job keeps its schedule.
        if (!AILoginManager.isLoggedIn() || !AILoginManager.hasElnkEmail) {
            Log.d(TAG, "Not logged in / no EarthLink email; skipping.")
            return Result.success()
        }

        // Pushes are gated by the "unread emails" switch; periodic runs by the
        // background-refresh setting.
        val isPush = inputData.getString(KEY_TRIGGER) == TRIGGER_PUSH
        // Input with no trigger key is treated as a periodic run.
        if (isPush) {
            if (!PrefsManager.getUnreadMailNotification(true)) {
                Log.d(TAG, "Unread-mail notifications disabled; skipping push sync.")
                return Result.success()
            }
        } else {
            // The setting is checked again here because it can change after the job was queued.
            if (!PrefsManager.getBackgroundRefresh(true)) {
                Log.d(TAG, "Background refresh disabled; skipping periodic sync.")
                return Result.success()
            }
        }

        return try {
            Log.i(TAG, "Mail refresh starting (trigger=${if (isPush) TRIGGER_PUSH else TRIGGER_PERIODIC})…")
            // Suspends until the full sync has finished, so the count refresh
            // below runs on the fresh data.
            MailBackgroundSyncManager.awaitFullSync()
            // This runs only once awaitFullSync has returned without throwing.
            MessageManager.singleton().updateInboxUnreadCountNotification()
            Log.i(TAG, "Mail refresh complete.")
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Mail refresh failed", e)
            // Retry re-runs the same request with WorkManager's backoff, so any failure of the
            // sync or the count update leads to another attempt.
            Result.retry()
        }
    }

    /** Lets an expedited request run while the app is in the background. */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, "common")
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setContentText("Checking for new mail…")
            .setOngoing(true)
            .build()
        // A fixed ID makes every run reuse the same ongoing notification instead of stacking new
        // ones.
        return ForegroundInfo(FOREGROUND_NOTIFICATION_ID, notification)
    }

    companion object {
        private const val TAG = "MailRefreshWorker"
        const val KEY_TRIGGER = "trigger"
        const val TRIGGER_PERIODIC = "periodic"
        const val TRIGGER_PUSH = "push"
        private const val FOREGROUND_NOTIFICATION_ID = 73467
    }
}
