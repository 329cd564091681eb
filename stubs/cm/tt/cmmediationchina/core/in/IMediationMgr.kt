// Stand-in for the ad mediation SDK's interfaces (ad services are not rebuilt here).
package cm.tt.cmmediationchina.core.`in`

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

interface IMediationConfig {
    fun getAdKey(): String
}

interface IMediationMgrListener {
    fun onAdLoaded(config: IMediationConfig, extra: Any?)
    fun onAdImpression(config: IMediationConfig, extra: Any?)
    fun onAdClicked(config: IMediationConfig, extra: Any?)
    fun onAdClosed(config: IMediationConfig, extra: Any?)
    fun onAdComplete(config: IMediationConfig, extra: Any?)
    fun onAdFailed(config: IMediationConfig, code: Int, extra: Any?)
}

interface IMediationMgr {
    fun requestAdAsync(adKey: String, scene: String)
    fun requestAdAsync(adKey: String, scene: String, widthDp: Int, heightDp: Int)
    fun isAdLoaded(adKey: String): Boolean

    /** Shows a loaded view ad in container; false when none is loaded. */
    fun showAdView(adKey: String, container: ViewGroup?): Boolean

    /** Opens a loaded page ad; false when none is loaded. */
    fun showAdPage(context: Context, adKey: String, scene: String): Boolean

    /** Takes the shown view ad of this key off the screen. */
    fun releaseAd(adKey: String)

    /** The key of the page ad on screen, null when none is. */
    fun getCurrentPageAdKey(): String?
    fun addListener(listener: IMediationMgrListener)

    /** The listener is dropped once owner is destroyed. */
    fun addListener(owner: Activity, listener: IMediationMgrListener)
    fun removeListener(listener: IMediationMgrListener)
}
