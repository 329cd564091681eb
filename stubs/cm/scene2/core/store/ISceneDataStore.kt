// Stand-in for the scene library's data store (the library is not served here): when each scene
// last showed, kept in UtilsMMkv.
package cm.scene2.core.store

import cm.lib.utils.UtilsMMkv

interface ISceneDataStore {
    fun setSceneTime(scene: String, time: Long)
    fun getSceneTime(scene: String): Long
}

class SceneDataStore : ISceneDataStore {
    override fun setSceneTime(scene: String, time: Long) = UtilsMMkv.putLong(KEY + scene, time)

    override fun getSceneTime(scene: String) = UtilsMMkv.getLong(KEY + scene)

    private companion object {
        const val KEY = "scene2_scene_time_"
    }
}
