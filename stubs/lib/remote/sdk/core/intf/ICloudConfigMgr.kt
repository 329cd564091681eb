// Stand-in for the remote-config SDK's interface (not served here).
package lib.remote.sdk.core.intf

import org.json.JSONObject

interface ICloudConfigMgr {
    fun setConfig(config: JSONObject)
    fun getConfig(): JSONObject?
}
