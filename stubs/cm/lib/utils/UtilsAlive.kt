// Stand-in for cm.lib's keep-alive helper (the library is not served here): starts a real
// foreground service that shows the given notification.
package cm.lib.utils

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import cm.lib.alive.AliveService

object UtilsAlive {
    fun startForegroundService(context: Context, delay: Long, notification: Notification, foreground: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(context, AliveService::class.java).putExtra(AliveService.EXTRA_NOTIFICATION, notification)
            if (foreground) context.startForegroundService(intent) else context.startService(intent)
        }, delay)
    }
}
