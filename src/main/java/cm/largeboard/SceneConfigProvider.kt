/*
 * Supplies SceneGuard with scene names and per-scene protection times, both read from the cloud
 * config.
 */
package cm.largeboard

import cm.largeboard.core.MyFactory
import cm.largeboard.core.config.ICloudConfig

import lib.content.scene.SceneGuard

class SceneConfigProvider : SceneGuard.ConfigProvider {

    override fun getSceneList(): List<String> {
        return MyFactory.getInstance().createInstance(
            ICloudConfig::class.java
        ).sceneList
    }

    /**
     * Falls back to 1800000 ms (30 minutes) when the scene has no config or no protect time.
     */
    override fun getProtectTime(type: String): Long? {
        return MyFactory.getInstance().createInstance(
            ICloudConfig::class.java
        ).getSceneConfig(type)?.getProtectTime() ?: 1800000L
    }
}
