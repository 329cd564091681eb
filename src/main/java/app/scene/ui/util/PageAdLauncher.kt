/*
 * Shows a full-page ad for a key and scene through the mediation manager. When the ad cannot be
 * shown at once, it falls back to an asynchronous request plus a one-shot listener that shows the
 * ad when that key loads.
 */
package app.scene.ui.util

import android.app.Activity
import app.common.lookup.ObjectLookup
import cm.tt.cmmediationchina.core.`in`.IMediationConfig
import cm.tt.cmmediationchina.core.im.SimpleMediationMgrListener

object PageAdLauncher {
    /**
     * Opens the page ad when it is loaded; otherwise requests it and opens it once it loads.
     */
    @JvmStatic
    fun showPageAd(activity: Activity, adKey: String, scene: String) {
        val mediationMgr = ObjectLookup.getMediationMgr()
        val context = activity.applicationContext
        // A true result means the page ad was shown, so no request or listener is needed.
        if (mediationMgr.showAdPage(context, adKey, scene)) return
        mediationMgr.addListener(object : SimpleMediationMgrListener() {
            override fun onAdLoaded(config: IMediationConfig, extra: Any?) {
                // Load events for other keys are ignored. The listener removes itself before
                // showing, so a single load shows the page once.
                if (config.getAdKey() != adKey) return
                mediationMgr.removeListener(this)
                mediationMgr.showAdPage(context, adKey, scene)
            }
        })
        mediationMgr.requestAdAsync(adKey, scene)
    }
}
