// Stand-in for the scene library's scene manager (the library is not served here): on screen unlock
// it shows the first scene that SceneGuard allows, on power connected the charge scene.
package cm.scene2.core.scene

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import cm.scene2.core.CMSceneFactory
import cm.scene2.core.alert.AlertMgr
import cm.scene2.core.alert.IAlertMgr
import cm.scene2.core.config.ISceneItem
import cm.scene2.core.config.SceneItem
import cm.scene2.core.newsnotification.IScreenNotificationMgr
import cm.scene2.core.newsnotification.ScreenNotificationMgr
import cm.scene2.core.store.ISceneDataStore
import lib.content.scene.SceneGuard

/** The app's side of the scene system. */
interface ISceneListener {
    /** The alert page that shows this scene. */
    fun getAlertPage(scene: String): Class<out Activity>
}

interface ISceneMgr {
    fun setBaiduNewsChannel(channels: IntArray)
    fun init(listener: ISceneListener)

    /** Records that the item's scene showed now. */
    fun updateData(item: ISceneItem)
}

class SceneMgr : ISceneMgr {
    private val factory = CMSceneFactory.getInstance()
    private lateinit var listener: ISceneListener

    override fun setBaiduNewsChannel(channels: IntArray) {
        (factory.createInstance(IScreenNotificationMgr::class.java) as ScreenNotificationMgr).channels = channels
    }

    override fun init(listener: ISceneListener) {
        this.listener = listener
        val filter = IntentFilter(Intent.ACTION_USER_PRESENT).apply { addAction(Intent.ACTION_POWER_CONNECTED) }
        factory.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_POWER_CONNECTED) {
                    if (SceneGuard.isAllowed(CHARGE)) show(CHARGE)
                } else {
                    SceneGuard.getSceneList().firstOrNull { it != CHARGE && SceneGuard.isAllowed(it) }?.let(::show)
                }
            }
        }, filter, Context.RECEIVER_EXPORTED)
    }

    private fun show(scene: String) {
        val item = SceneItem(scene, SceneGuard.getProtectTime(scene))
        updateData(item)
        if (scene == NEWS) {
            (factory.createInstance(IScreenNotificationMgr::class.java) as ScreenNotificationMgr).show(scene)
            return
        }
        val intent = Intent(factory.getApplication(), listener.getAlertPage(scene))
            .putExtra(AlertMgr.EXTRA_SCENE, scene)
            .putExtra(AlertMgr.EXTRA_SCENE_ITEM, item)
        (factory.createInstance(IAlertMgr::class.java) as AlertMgr).showAlert(intent)
    }

    override fun updateData(item: ISceneItem) {
        factory.createInstance(ISceneDataStore::class.java).setSceneTime(item.getType(), System.currentTimeMillis())
    }

    private companion object {
        const val CHARGE = "page_charge"
        const val NEWS = "pull_baidu"
    }
}
