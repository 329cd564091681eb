/*
 * Defines the application's init step. AppInitMgr's step registers the application with
 * AdActivityManager.
 */
package cm.largeboard.core.app

import android.app.Application
import app.scene.core.lifecycle.AdActivityManager

interface IAppInitMgr {
    fun init(app: Application)
}

class AppInitMgr : IAppInitMgr {
    override fun init(app: Application) = AdActivityManager.getInstance().register(app)
}
