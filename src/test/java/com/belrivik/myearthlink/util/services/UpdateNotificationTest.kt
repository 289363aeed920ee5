/*
 * Delivers an update push to a MessagingService built by Robolectric and checks the single
 * notification it posts. It then follows that notification's tap intent into MainActivity to
 * confirm it opens the store page. The tap intent carries the extras MainActivity reads to decide
 * on the store step.
 */
package com.belrivik.myearthlink.util.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateNotificationTest : AppTest() {
    @Test
    fun anUpdatePushPostsANoticeThatOpensTheStorePage() {
        val app = RuntimeEnvironment.getApplication()
        // Calls onMessageReceived directly with a data-only message, so no delivery through
        // Firebase takes place.
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage(mapOf(
                "UpdateNotification" to "true", "GoToAppStore" to "true",
                "title" to "Update available", "body" to "A new version of the app is ready.",
            ))
        )

        // single fails if no notification was posted or if more than one was.
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Update available", notice.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new version of the app is ready.", notice.extras.getString(Notification.EXTRA_TEXT))

        // Tapping it opens the main screen with the update extras, which opens the store page.
        val tap = shadowOf(notice.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertTrue(tap.getBooleanExtra(MainActivity.NOTIFICATION_EXTRA, false))
        assertEquals("true", tap.getStringExtra(MainActivity.APP_STORE_INFO))
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        // Reads started intents until an ACTION_VIEW appears, skipping any others. If none
        // appears, the sequence ends at null and first throws.
        val store = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        // The store address is built from the app's package name.
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }
}
