package cm.logic.tool

import android.app.Application
import app.core.module.splash.base.SplashManager
import cm.lib.CMLibFactory
import cm.lib.utils.UtilsLog
import cm.logic.ModuleFactory
import cm.logic.core.config.intf.IConfigMgr
import cm.logic.utils.CMInitConfig

/**
 * Gives the libraries the application and the channel, loads the config that ships with the app,
 * requests the first ads, then marks the splash manager ready.
 */
abstract class CMApplication : Application() {
    abstract fun getInitConfig(): CMInitConfig

    abstract fun loadConfig(isNet: Boolean)

    abstract fun requestAd()

    override fun onCreate() {
        super.onCreate()
        ModuleFactory.getInstance().setApplication(this)
        CMLibFactory.getInstance().setApplication(this)
        UtilsLog.channel = getInitConfig().channel
        ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).load(this)
        loadConfig(false)
        requestAd()
        ModuleFactory.getInstance().createInstance(SplashManager::class.java).setReady()
    }
}
