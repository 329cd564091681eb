/*
 * Writes one permission event to the "permission" log, packing the action, the device IMEI (which
 * may be null) and the source screen into a JSON object.
 */
package app.permission

import cm.lib.utils.UtilsJson
import cm.lib.utils.UtilsLog
import org.json.JSONObject

object PermissionLogger {
    fun logPermission(action:String,imei:String?,source:String){
        val jsonObject: JSONObject = JSONObject()
        UtilsJson.JsonSerialization(jsonObject, "action", action)
        UtilsJson.JsonSerialization(jsonObject, "imei", imei)
        UtilsJson.JsonSerialization(jsonObject, "source", source)
        UtilsLog.log("permission", "imei", jsonObject)
    }

}
