/*
 * Builds the notification for the keep-alive foreground service on the channel "alive", creating
 * that channel with low importance on each call. The notification is titled with the app name and
 * opens the app's launch activity when tapped.
 */
package cm.largeboard.notify.alive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import cm.largeboard.R
import cm.logic.ModuleFactory

object ForegroundNotification {
    private const val CHANNEL_ID = "alive"

    /**
     * The ongoing notification of the foreground service; a tap opens the app.
     */
    fun create(): Notification {
        val app = ModuleFactory.getApplication()
        val name = app.getString(R.string.app_name)
        // NotificationChannel and this Builder constructor need API 26. Creating a channel whose
        // id already exists does not add a second channel.
        app.getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        val open = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Notification.Builder(app, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(name)
            .setContentText(app.getString(R.string.notification_running))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
    }
}
