// Stand-in for the ad mediation SDK (ad services are not rebuilt here): every request is filled at
// once with a plain placeholder ad, so that the app's ad paths run.
package cm.tt.cmmediationchina.core.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cm.tt.cmmediationchina.core.`in`.IMediationConfig
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import cm.tt.cmmediationchina.core.`in`.IMediationMgrListener
import cm.tt.cmmediationchina.view.NativeInterstitialAdActivity

open class SimpleMediationMgrListener : IMediationMgrListener {
    override fun onAdLoaded(config: IMediationConfig, extra: Any?) {}
    override fun onAdImpression(config: IMediationConfig, extra: Any?) {}
    override fun onAdClicked(config: IMediationConfig, extra: Any?) {}
    override fun onAdClosed(config: IMediationConfig, extra: Any?) {}
    override fun onAdComplete(config: IMediationConfig, extra: Any?) {}
    override fun onAdFailed(config: IMediationConfig, code: Int, extra: Any?) {}
}

class MediationMgr : IMediationMgr {
    private val handler = Handler(Looper.getMainLooper())
    private val loaded = HashSet<String>()
    private val shown = HashMap<String, View>()
    private val listeners = ArrayList<Pair<Activity?, IMediationMgrListener>>()
    private var pageAdKey: String? = null

    fun dispatch(adKey: String, event: IMediationMgrListener.(IMediationConfig) -> Unit) {
        listeners.removeAll { it.first?.isDestroyed == true }
        val config = object : IMediationConfig {
            override fun getAdKey() = adKey
        }
        listeners.toList().forEach { it.second.event(config) }
    }

    override fun requestAdAsync(adKey: String, scene: String) = requestAdAsync(adKey, scene, 0, 0)

    override fun requestAdAsync(adKey: String, scene: String, widthDp: Int, heightDp: Int) {
        handler.post {
            loaded.add(adKey)
            dispatch(adKey) { onAdLoaded(it, null) }
        }
    }

    override fun isAdLoaded(adKey: String) = adKey in loaded

    override fun showAdView(adKey: String, container: ViewGroup?): Boolean {
        if (container == null || !loaded.remove(adKey)) return false
        releaseAd(adKey)
        val view = placeholder(container.context, adKey) {
            releaseAd(adKey)
            dispatch(adKey) { onAdClosed(it, null) }
        }
        container.addView(view)
        shown[adKey] = view
        dispatch(adKey) { onAdImpression(it, null) }
        return true
    }

    override fun showAdPage(context: Context, adKey: String, scene: String): Boolean {
        if (!loaded.remove(adKey)) return false
        pageAdKey = adKey
        context.startActivity(
            Intent(context, NativeInterstitialAdActivity::class.java)
                .putExtra(NativeInterstitialAdActivity.EXTRA_AD_KEY, adKey)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }

    /** Called by the page ad when it closes. */
    fun onPageAdClosed(adKey: String) {
        if (pageAdKey == adKey) pageAdKey = null
        dispatch(adKey) { onAdClosed(it, null) }
    }

    override fun releaseAd(adKey: String) {
        shown.remove(adKey)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    override fun getCurrentPageAdKey() = pageAdKey

    override fun addListener(listener: IMediationMgrListener) {
        listeners.add(null to listener)
    }

    override fun addListener(owner: Activity, listener: IMediationMgrListener) {
        listeners.add(owner to listener)
    }

    override fun removeListener(listener: IMediationMgrListener) {
        listeners.removeAll { it.second === listener }
    }

    /** A plain ad: its key on a coloured panel, where a tap is a click, and a close control. */
    fun placeholder(context: Context, adKey: String, onClose: () -> Unit): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.rgb(255, 224, 178))
        addView(TextView(context).apply {
            text = "关闭"
            setPadding(24, 24, 24, 24)
            setOnClickListener { onClose() }
        })
        addView(TextView(context).apply {
            text = "广告 $adKey"
            textSize = 20f
            setTextColor(Color.BLACK)
            setPadding(48, 48, 48, 96)
        })
        setOnClickListener { dispatch(adKey) { onAdClicked(it, null) } }
    }
}
