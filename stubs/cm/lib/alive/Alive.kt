// Stand-ins for cm.lib's keep-alive pages and service (the library is not served here).
package cm.lib.alive

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AlivePixelActivity : Activity()

class AliveService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getParcelableExtra(EXTRA_NOTIFICATION, Notification::class.java)?.let { startForeground(NOTIFICATION_ID, it) }
        return START_STICKY
    }

    companion object {
        const val EXTRA_NOTIFICATION = "alive_notification"
        const val NOTIFICATION_ID = 1001
    }
}
