// Stand-in for the scene library's alert manager (the library is not served here): starts alert
// pages, and keeps one that comes while an ad or alert page is up as the cached alert.
package cm.scene2.core.alert

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import cm.scene2.core.CMSceneFactory
import cm.scene2.core.config.ISceneItem
import cm.scene2.core.config.SceneItem
import cm.tt.cmmediationchina.CMMediationFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import lib.content.scene.SceneGuard

interface IAlertMgr {
    fun showCacheAlert()
    fun cleanCache()

    /** The scene item of page ads. */
    fun getPageAdSceneItem(): ISceneItem?
}

class AlertMgr : IAlertMgr, Application.ActivityLifecycleCallbacks {
    private val app = CMSceneFactory.getInstance().getApplication()
    private var cached: Intent? = null
    private var alertPages = 0

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun showAlert(intent: Intent) {
        val adPageUp = CMMediationFactory.getInstance().createInstance(IMediationMgr::class.java).getCurrentPageAdKey() != null
        if (alertPages > 0 || adPageUp) cached = intent else start(intent)
    }

    override fun showCacheAlert() {
        val intent = cached ?: return
        cached = null
        start(intent)
    }

    override fun cleanCache() {
        cached = null
    }

    override fun getPageAdSceneItem(): ISceneItem = SceneItem(PAGE_AD, SceneGuard.getProtectTime(PAGE_AD))

    private fun start(intent: Intent) = app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.intent.hasExtra(EXTRA_SCENE)) alertPages++
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.intent.hasExtra(EXTRA_SCENE)) alertPages--
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        const val EXTRA_SCENE = "scene_key"
        const val EXTRA_SCENE_ITEM = "scene_item"
        const val PAGE_AD = "page_ad"
    }
}
