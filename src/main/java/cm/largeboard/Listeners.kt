package cm.largeboard

import android.app.Activity
import app.scene.ui.alert.PlainAlertActivity
import app.scene.ui.alert.TimedAlertActivity
import cm.lib.utils.UtilsLog
import cm.scene2.core.scene.ISceneListener
import com.photo.app.PhotoInitializer
import org.json.JSONObject

class PhotoInitListener : PhotoInitializer.Listener {
    override fun onEvent(event: String, value: String) = UtilsLog.log("photo", event, JSONObject().put("value", value))
}

/**
 * The charge scene opens the timed alert page, every other scene the plain one.
 */
class SceneInitListener : ISceneListener {
    override fun getAlertPage(scene: String): Class<out Activity> =
        if (scene == "page_charge") TimedAlertActivity::class.java else PlainAlertActivity::class.java
}
