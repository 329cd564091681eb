/*
 * Lists the logic module's creators for CMFactory: the config manager, hot-splash manager, splash
 * manager, policy config and stats recorder. ObjectLookup asks this factory before all others.
 */
package cm.logic

import app.core.module.config.base.PolicyConfig
import app.core.module.splash.base.SplashManager
import app.core.module.stats.StatsRecorder
import cm.lib.core.im.CMFactory
import cm.logic.core.config.intf.ConfigMgr
import cm.logic.core.config.intf.IConfigMgr
import cm.logic.core.hotsplash.HotSplashMgr
import cm.logic.core.hotsplash.IHotSplashMgr

object ModuleFactory : CMFactory() {
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(
        IConfigMgr::class.java to { ConfigMgr() },
        IHotSplashMgr::class.java to { HotSplashMgr(getApplication()) },
        SplashManager::class.java to { SplashManager() },
        PolicyConfig::class.java to { PolicyConfig() },
        StatsRecorder::class.java to { StatsRecorder() },
    )
}
