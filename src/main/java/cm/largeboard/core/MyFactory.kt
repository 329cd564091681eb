/*
 * Registers the app's own creators, for IAppInitMgr and ICloudConfig, with the CMFactory base.
 * getInstance returns the object itself for callers that expect a getter.
 */
package cm.largeboard.core

import cm.largeboard.core.app.AppInitMgr
import cm.largeboard.core.app.IAppInitMgr
import cm.largeboard.core.config.CloudConfig
import cm.largeboard.core.config.ICloudConfig
import cm.lib.core.im.CMFactory

object MyFactory : CMFactory() {
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(
        IAppInitMgr::class.java to { AppInitMgr() },
        ICloudConfig::class.java to { CloudConfig() },
    )
}
