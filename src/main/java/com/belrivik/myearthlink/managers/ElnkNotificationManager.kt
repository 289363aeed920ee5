package com.belrivik.myearthlink.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.google.firebase.messaging.RemoteMessage

/**
 * Owns the app's notification channel and the notifications posted on it: the unread mail notice
 * and the app update notice.
 */
object ElnkNotificationManager {

    /** The one channel every notification of the app is posted on. */
    const val COMMON_CHANNEL_ID = "common"

    /** Id of the unread mail notification, so a later one replaces it and logout removes it. */
    const val MAIL_NOTIFICATION_ID = 1001

    const val UPDATE_NOTIFICATION_ID = 1002

    /**
     * Creates the channel. Creating an existing channel again does nothing, so this may run on
     * every start.
     */
    @JvmStatic
    fun initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = MyEarthLink.appContext
            val channel = NotificationChannel(
                COMMON_CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun cancelMailNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(MAIL_NOTIFICATION_ID)
    }

    /**
     * Posts the update notice of a push. Tapping it opens MainActivity with the update extras; its
     * GoToAppStore value comes from the push data.
     */
    @JvmStatic
    fun setUpdateNotification(context: Context, remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val intent = Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.NOTIFICATION_EXTRA, true)
            .putExtra(MainActivity.APP_STORE_INFO, data[MainActivity.APP_STORE_INFO])
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context, UPDATE_NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val title = data["title"] ?: context.getString(R.string.app_name)
        val notification = NotificationCompat.Builder(context, COMMON_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(title)
            .setContentText(data["body"] ?: data["message"])
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(UPDATE_NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            // Notification permission not granted: the notice is dropped.
        }
    }
}
