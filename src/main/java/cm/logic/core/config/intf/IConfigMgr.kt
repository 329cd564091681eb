package cm.logic.core.config.intf

import android.content.Context
import org.json.JSONObject
import java.io.IOException

interface IConfigMgr {
    fun load(context: Context)
    fun getConfig(): JSONObject?
}

/**
 * The config that ships with the app in assets/config.json; null when the app has none.
 */
class ConfigMgr : IConfigMgr {
    private var config: JSONObject? = null

    override fun load(context: Context) {
        config = try {
            JSONObject(context.assets.open("config.json").bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            null
        }
    }

    override fun getConfig() = config
}
