// Stand-in for the scene library's scene config item (the library is not served here).
package cm.scene2.core.config

import java.io.Serializable

interface ISceneItem {
    fun getType(): String

    /** Ms that must pass after the scene showed before it shows again; null when not set. */
    fun getProtectTime(): Long?
}

class SceneItem(private val type: String, private val protectTime: Long?) : ISceneItem, Serializable {
    override fun getType() = type

    override fun getProtectTime() = protectTime
}
