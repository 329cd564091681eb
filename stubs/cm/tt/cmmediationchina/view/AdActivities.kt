// Stand-ins for the ad mediation SDK's ad pages (ad services are not rebuilt here). Only the
// interstitial page is opened; it shows a placeholder page ad.
package cm.tt.cmmediationchina.view

import android.app.Activity
import android.os.Bundle
import cm.tt.cmmediationchina.CMMediationFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import cm.tt.cmmediationchina.core.im.MediationMgr

class NativeInterstitialAdActivity : Activity() {
    private val mediationMgr
        get() = CMMediationFactory.getInstance().createInstance(IMediationMgr::class.java) as MediationMgr
    private val adKey
        get() = intent.getStringExtra(EXTRA_AD_KEY) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mediationMgr.placeholder(this, adKey) { finish() })
        mediationMgr.dispatch(adKey) { onAdImpression(it, null) }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediationMgr.onPageAdClosed(adKey)
    }

    companion object {
        const val EXTRA_AD_KEY = "mediation_ad_key"
    }
}

class BaiduInterstitialActivity : Activity()

class CMSplashAdActivity : Activity()

class GdtInterstitialActivity : Activity()

class KsInterstitialActivity : Activity()

class TTNativeVerticalVideoActivity : Activity()
