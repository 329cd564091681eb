// Stand-in for the ad mediation SDK's factory (ad services are not rebuilt here).
package cm.tt.cmmediationchina

import cm.lib.core.im.CMFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import cm.tt.cmmediationchina.core.im.MediationMgr

object CMMediationFactory : CMFactory() {
    @JvmStatic
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(IMediationMgr::class.java to { MediationMgr() })
}
