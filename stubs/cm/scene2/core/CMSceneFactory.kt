// Stand-in for the scene library's factory (the library is not served here).
package cm.scene2.core

import cm.lib.core.im.CMFactory
import cm.scene2.core.alert.AlertMgr
import cm.scene2.core.alert.IAlertMgr
import cm.scene2.core.newsnotification.IScreenNotificationMgr
import cm.scene2.core.newsnotification.ScreenNotificationMgr
import cm.scene2.core.scene.ISceneMgr
import cm.scene2.core.scene.SceneMgr
import cm.scene2.core.store.ISceneDataStore
import cm.scene2.core.store.SceneDataStore

object CMSceneFactory : CMFactory() {
    @JvmStatic
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(
        ISceneMgr::class.java to { SceneMgr() },
        IAlertMgr::class.java to { AlertMgr() },
        ISceneDataStore::class.java to { SceneDataStore() },
        IScreenNotificationMgr::class.java to { ScreenNotificationMgr() },
    )
}
