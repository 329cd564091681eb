// Stand-in for the scene library's news notification (the library is not served here): posts one
// plain news item from the configured channels; its tap opens the app on the scene.
package cm.scene2.core.newsnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import cm.scene2.core.CMSceneFactory
import com.baidu.mobads.sdk.api.AppActivity
import java.io.Serializable

class NewsBean(val channel: Int, val title: String) : Serializable {
    /** Opens the item in Baidu's content page. */
    fun handleClick(view: View) {
        val intent = Intent(view.context, AppActivity::class.java).putExtra(AppActivity.EXTRA_TITLE, title)
        view.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

interface IScreenNotificationMgr {
    fun getDataBean(): NewsBean?
    fun cancelNotification()
}

class ScreenNotificationMgr : IScreenNotificationMgr {
    private val app = CMSceneFactory.getInstance().getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    var channels = IntArray(0)
    private var shownCount = 0
    private var item: NewsBean? = null

    fun show(scene: String) {
        if (channels.isEmpty()) return
        val channel = channels[shownCount++ % channels.size]
        val news = NewsBean(channel, "今日资讯 · 频道 $channel")
        item = news
        notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "资讯", NotificationManager.IMPORTANCE_DEFAULT))
        val open = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("intent_extra_type", "notification")
            .putExtra("intent_extra_scene", scene)
        val notification = Notification.Builder(app, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(news.title)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    override fun getDataBean() = item

    override fun cancelNotification() = notificationManager.cancel(NOTIFICATION_ID)

    companion object {
        const val CHANNEL_ID = "scene_news"
        const val NOTIFICATION_ID = 2001
    }
}
