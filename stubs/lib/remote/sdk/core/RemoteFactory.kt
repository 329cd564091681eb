// Stand-in for the remote-config SDK (not served here): keeps the config that the app hands it.
package lib.remote.sdk.core

import lib.remote.sdk.core.intf.ICloudConfigMgr
import org.json.JSONObject
import cm.lib.core.im.CMFactory

object RemoteFactory : CMFactory() {
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(ICloudConfigMgr::class.java to { CloudConfigMgr() })
}

class CloudConfigMgr : ICloudConfigMgr {
    private var config: JSONObject? = null

    override fun setConfig(config: JSONObject) {
        this.config = config
    }

    override fun getConfig() = config
}
