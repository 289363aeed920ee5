package com.belrivik.myearthlink.presentation.backgroundMailRefresh

import android.app.Notification
import android.app.NotificationManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshWorker
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.ui.BackgroundRefreshActivity
import com.belrivik.myearthlink.presentation.mail.MailStandIn
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import com.belrivik.myearthlink.presentation.unreadMailNotification.ui.MailNotificationSettingsActivity
import com.belrivik.myearthlink.util.services.MessagingService
import com.google.firebase.messaging.RemoteMessage
import jakarta.mail.Folder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MailRefreshTest : AppTest() {
    /**
     * The UIDs the cache holds for INBOX, as a set; they are compared against the UIDs of the
     * server's rows.
     */
    private fun cachedInbox() =
        CacheManager.singleton().messageGetUidsForFolder(FolderManager.singleton().getFolderData("INBOX"))

    /** The request as WorkManager stored it (its database may not be read on the main thread). */
    private fun stored(id: UUID): WorkSpec {
        var spec: WorkSpec? = null
        // join makes the value assigned on the other thread visible here; the !! below fails if no
        // row exists for that id.
        thread { spec = (WorkManager.getInstance(RuntimeEnvironment.getApplication()) as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(id.toString()) }.join()
        return spec!!
    }

    @Test
    fun theChosenIntervalSchedulesTheRefreshAndAPushFetchesNewMailAndPostsTheUnreadCount() {
        val app = RuntimeEnvironment.getApplication()
        val work = WorkManager.getInstance(app)
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        MailStandIn.signIn(main)
        // The sign-in's full sync stores the inbox's headers in the cache.
        val inbox = MailStandIn.rows("INBOX")
        // Waiting for isSyncing to clear as well means the sign-in sync has fully finished, so the
        // push-driven sync below starts from a settled cache.
        assertTrue(StandIns.waitFor { cachedInbox() == inbox.map { it.uid }.toSet() && !MailBackgroundSyncManager.isSyncing.get() })

        // Settings, Background Mail Refresh: every 15 minutes, on any network.
        val settings = SettingsScreen.open(main)
        val refresh = Robolectric.buildActivity(BackgroundRefreshActivity::class.java,
            SettingsScreen.tap(settings, "Background Mail Refresh")).setup().get()
        // The tap opens a popup list; its first entry is the one the assertions below expect to be
        // 15 minutes.
        refresh.findViewById<TextView>(R.id.mailFetchIntervalSwitch).performClick()
        Tabs.settle(300)
        shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.sortingRecycler)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // With Wi-Fi only switched off, the stored request must ask for nothing more than a
        // connected network.
        refresh.findViewById<CompoundButton>(R.id.useWifiSwitch).isChecked = false
        // Only the ENQUEUED request of the unique work is read; single fails if there is none or
        // more than one.
        val periodic = stored(work.getWorkInfosForUniqueWork("mail_periodic_refresh").get().single { it.state == WorkInfo.State.ENQUEUED }.id)
        assertEquals(TimeUnit.MINUTES.toMillis(15), periodic.intervalDuration)
        assertEquals(NetworkType.CONNECTED, periodic.constraints.requiredNetworkType)

        // The unread mail notification is on, as the worker reads it.
        val notify = Robolectric.buildActivity(MailNotificationSettingsActivity::class.java,
            SettingsScreen.tap(settings, "Unread Mail Notification")).setup().get()
        // Nothing turns this switch on, so the test relies on the notification being on by
        // default.
        assertTrue(notify.findViewById<CompoundButton>(R.id.mailNotificationSwitch).isChecked)

        // New mail arrives on the server within the reconcile interval of the sign-in's full scan,
        // while the pool's connections keep the inbox open from before and in use (a connection
        // idle for over a second would be refreshed on its next use).
        val pool = MessageManager.singleton().imapSession().connectionPool
        val busy = AtomicBoolean(true)
        // runBlocking runs on its own thread so the main thread stays free for the looper; the
        // three coroutines each hold a BACKGROUND-priority INBOX connection for 20 ms at a time,
        // until busy turns false.
        val users = thread { runBlocking { repeat(3) { launch {
            while (busy.get()) pool.withFolder("INBOX", Folder.READ_ONLY, priority = ImapConnectionPool.Priority.BACKGROUND) { delay(20) }
        } } } }
        // Gives the users time to open their connections before the append, so the new mail
        // arrives while they are in use.
        Thread.sleep(500)
        MailStandIn.append("INBOX", "Arrived between scans", "new")
        try {
            // Read after the append, so this snapshot includes the new message and sets the
            // expected cache and unread count.
            val server = MailStandIn.rows("INBOX")

            // A mail push queues the expedited sync; WorkManager hands the stored request to the worker.
            Robolectric.buildService(MessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(mapOf("mail" to "new")))
            // The push must have queued exactly one request under this unique name.
            val push = work.getWorkInfosForUniqueWork("mail_push_refresh").get().single()
            val request = stored(push.id)
            assertTrue(request.expedited)
            val impl = work as WorkManagerImpl
            // The parameters reuse the executors, worker factory and progress and foreground
            // updaters of the WorkManagerImpl, with the stored request's input and the push's id
            // and tags.
            val params = WorkerParameters(push.id, request.input, push.tags, WorkerParameters.RuntimeExtras(), 0, 0,
                impl.configuration.executor, impl.workTaskExecutor, impl.configuration.workerFactory,
                WorkProgressUpdater(impl.workDatabase, impl.workTaskExecutor),
                WorkForegroundUpdater(impl.workDatabase, impl.processor, impl.workTaskExecutor))
            // The configured factory creates the worker, so it is made as WorkManager would make
            // it; the cast fails if the stored class is not MailRefreshWorker.
            val worker = impl.configuration.workerFactory.createWorkerWithDefaultFallback(app, request.workerClassName, params) as MailRefreshWorker
            var result: ListenableWorker.Result? = null
            // doWork runs on a separate thread while waitFor turns the main looper, so any work it
            // posts to the main thread can still run.
            thread { result = runBlocking { worker.doWork() } }
            assertTrue(StandIns.waitFor(30) { result != null })
            assertEquals(ListenableWorker.Result.success(), result)

            // The new message is in the cache, and the notification tells the inbox's unread count,
            // on the app's one channel.
            assertEquals(server.map { it.uid }.toSet(), cachedInbox())
            val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
            assertTrue(StandIns.waitFor { notices.allNotifications.isNotEmpty() })
            // single fails if the refresh posted more than one notification.
            val notice = notices.allNotifications.single()
            assertEquals("common", notice.channelId)
            // The count covers the unseen rows on the server, the new message among them.
            assertEquals("${server.count { !it.seen }} unread messages", notice.extras.getString(Notification.EXTRA_TEXT))
        } finally {
            // Stops the connection users and waits for them, then removes the appended message,
            // even if an assertion failed.
            busy.set(false)
            users.join()
            MailStandIn.delete("INBOX", "Arrived between scans")
        }
    }
}
