// Stand-ins for the scene library's helpers (the library is not served here): scene ad keys, screen
// and window state, notifications and scene logs.
package cm.scene2.utils

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.os.PowerManager
import cm.lib.utils.UtilsLog
import cm.scene2.core.newsnotification.ScreenNotificationMgr
import cm.tt.cmmediationchina.CMMediationFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import org.json.JSONObject

object UtilsScene {
    @JvmStatic
    fun getViewAdKey(scene: String?) = if (scene == "page_charge") "view_ad_charge" else "view_ad_alert"

    /** Notification-bar scenes, which show no requested ad. */
    @JvmStatic
    fun isTipsScene(scene: String?) = scene?.startsWith("pull_") == true

    @JvmStatic
    fun requestSceneViewAd(scene: String?) {
        val metrics = Resources.getSystem().displayMetrics
        CMMediationFactory.getInstance().createInstance(IMediationMgr::class.java)
            .requestAdAsync(getViewAdKey(scene), "scene", (metrics.widthPixels / metrics.density).toInt(), 0)
    }
}

object UtilsScreen {
    @JvmStatic
    fun isLocked(context: Context) = context.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked

    @JvmStatic
    fun isScreenOn(context: Context) = context.getSystemService(PowerManager::class.java)!!.isInteractive
}

object UtilsWindow {
    /** Lets the page show over the lock screen and turn the screen on. */
    @JvmStatic
    fun setWindow(activity: Activity) {
        activity.setShowWhenLocked(true)
        activity.setTurnScreenOn(true)
    }
}

object UtilsNotification {
    /** Removes the scene's news notification. */
    @JvmStatic
    fun clearNotification(context: Context) =
        context.getSystemService(NotificationManager::class.java)!!.cancel(ScreenNotificationMgr.NOTIFICATION_ID)
}

object SceneLog {
    @JvmStatic
    fun alertShow(scene: String?, adLoaded: Boolean) =
        UtilsLog.log("scene", "alert_show", JSONObject().put("scene", scene).put("ad_loaded", adLoaded))

    @JvmStatic
    fun alertClose(scene: String?, adLoaded: Boolean, action: String) =
        UtilsLog.log("scene", "alert_close", JSONObject().put("scene", scene).put("ad_loaded", adLoaded).put("action", action))

    @JvmStatic
    fun alertAdShow(scene: String?, extra: String) =
        UtilsLog.log("scene", "alert_ad_show", JSONObject().put("scene", scene).put("extra", extra))
}

object AdShowLog {
    @JvmStatic
    fun shouldShow(adKey: String) = UtilsLog.log("ad", "should_show", JSONObject().put("ad_key", adKey))
}
