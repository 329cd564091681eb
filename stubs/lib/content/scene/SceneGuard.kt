// Stand-in for the content library's scene guard (the library is not served here): a scene may show
// when its config lists it and its protect time has passed since it last showed.
package lib.content.scene

import android.content.Context
import cm.scene2.core.CMSceneFactory
import cm.scene2.core.store.ISceneDataStore

object SceneGuard {
    interface ConfigProvider {
        fun getSceneList(): List<String>
        fun getProtectTime(type: String): Long?
    }

    private var provider: ConfigProvider? = null

    /** Startup hook of the library; it keeps nothing here. */
    fun init(context: Context) {}

    fun setConfigProvider(provider: ConfigProvider) {
        this.provider = provider
    }

    fun getSceneList(): List<String> = provider?.getSceneList().orEmpty()

    fun getProtectTime(type: String): Long? = provider?.getProtectTime(type)

    fun isAllowed(scene: String): Boolean {
        if (scene !in getSceneList()) return false
        val lastShown = CMSceneFactory.getInstance().createInstance(ISceneDataStore::class.java).getSceneTime(scene)
        return System.currentTimeMillis() - lastShown >= (getProtectTime(scene) ?: 0L)
    }
}
