/*
 * Sets the application on ModuleFactory from attachBaseContext. It also declares CMInitConfig, the
 * start settings whose channel CMApplication passes to UtilsLog.
 */
package cm.logic.utils

import android.app.Application
import cm.logic.ModuleFactory

object BaseContextHelper {
    /**
     * Gives the factories the application from attachBaseContext on.
     */
    fun attach(app: Application, debug: Boolean) {
        ModuleFactory.getInstance().setApplication(app)
    }
}

data class CMInitConfig(
    val debug: Boolean,
    val appId: String,
    val appSecret: String,
    val channel: String,
    val campaign: String,
    val keyword: String,
    val overseas: Boolean,
)
