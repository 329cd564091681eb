/*
 * Fills the alert layout for the scene held in mScene. It shows a message chosen by the scene's
 * suffix and puts the view ad in fl_alert_ad. Two controls report how the page closed to
 * onAlertClose and then finish it. PlainAlertActivity uses this as is, while TimedAlertActivity
 * also closes itself after CLOSE_DELAY.
 */
package app.scene.ui.alert

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cm.largeboard.R

/**
 * An alert page: the scene's words, its view ad, a button that opens the app on the scene, and a
 * close control.
 */
abstract class SceneAlertActivity : BaseViewAdActivity() {
    override fun getLayoutResId() = R.layout.activity_alert

    override fun getAdContainer(): ViewGroup = findViewById(R.id.fl_alert_ad)!!

    override fun init(pageName: String?) {
        // The text after the first '_' picks the message, so "page_charge" gives "charge". A scene
        // without '_' is matched whole, and a null scene falls to the default message.
        findViewById<TextView>(R.id.tv_alert_text)?.text = when (mScene?.substringAfter('_')) {
            "boost" -> "手机内存占用过高，建议立即加速"
            "cool" -> "手机温度偏高，建议立即降温"
            "battery" -> "发现耗电应用，建议立即省电"
            "charge" -> "正在充电，优化充电速度"
            "clean", "uninstall" -> "发现垃圾文件，建议立即清理"
            "network", "wifi" -> "网络连接变化，建议检测网络"
            "install" -> "新应用已安装，建议安全扫描"
            else -> "发现可优化项目"
        }
        findViewById<View>(R.id.btn_alert_open)?.setOnClickListener {
            val open = packageManager.getLaunchIntentForPackage(packageName)!!
                .putExtra("intent_extra_type", "alert")
                .putExtra("intent_extra_scene", mScene)
            startActivity(open)
            // onAlertClose receives "open", "close" or, in the timed page, "auto", and it is
            // always called before finish.
            onAlertClose("open")
            finish()
        }
        findViewById<View>(R.id.tv_alert_close)?.setOnClickListener {
            onAlertClose("close")
            finish()
        }
    }
}

class PlainAlertActivity : SceneAlertActivity()

/**
 * Closes itself a few seconds after it opens.
 */
class TimedAlertActivity : SceneAlertActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private val autoClose = Runnable {
        onAlertClose("auto")
        finish()
    }

    override fun init(pageName: String?) {
        super.init(pageName)
        // The close is posted on the main looper after super.init, so the 5000 ms count from the
        // page's setup.
        handler.postDelayed(autoClose, CLOSE_DELAY)
    }

    override fun onDestroy() {
        // Removing the pending close keeps a page that was already closed by a button from calling
        // onAlertClose and finish a second time.
        handler.removeCallbacks(autoClose)
        super.onDestroy()
    }

    companion object {
        const val CLOSE_DELAY = 5000L
    }
}
