/*
 * Holds the scene list of the remote config. setRemoteConfig adds one scene item per entry, init
 * clears them all, and sceneList and getSceneConfig read them back in config order.
 */
package cm.largeboard.core.config

import cm.scene2.core.config.ISceneItem
import cm.scene2.core.config.SceneItem
import org.json.JSONObject

interface ICloudConfig {
    val sceneList: List<String>

    fun init()
    fun setRemoteConfig(config: JSONObject)
    fun getSceneConfig(type: String): ISceneItem?
}

/**
 * The scenes of the config, in its order: "scenes" is a list of {"type", "protect_time"}.
 */
class CloudConfig : ICloudConfig {
    /**
     * The map keeps insertion order, so sceneList follows the config. A repeated type replaces its
     * item but keeps its first position.
     */
    private val scenes = LinkedHashMap<String, ISceneItem>()

    override val sceneList: List<String>
        get() = scenes.keys.toList()

    override fun init() = scenes.clear()

    override fun setRemoteConfig(config: JSONObject) {
        // Without a "scenes" array the stored scenes are left as they are. Entries are added to
        // what is already there rather than replacing it.
        val list = config.optJSONArray("scenes") ?: return
        for (i in 0 until list.length()) {
            val scene = list.getJSONObject(i)
            val type = scene.getString("type")
            // A missing protect_time becomes null, so {"type":"page_boost"} gives
            // SceneItem("page_boost", null). A missing "type" makes getString throw JSONException.
            scenes[type] = SceneItem(type, if (scene.has("protect_time")) scene.getLong("protect_time") else null)
        }
    }

    override fun getSceneConfig(type: String) = scenes[type]
}
