/*
 * Sets up the app at startup: it registers itself with the factories, may load a model
 * application, configures hot splash, scenes and the photo, weather and news SDKs, and starts a
 * foreground service with a notification. Most of this runs only in the main process, while
 * PostCreateSetup and ArgSetup run in every process. Remote configuration arrives through
 * loadConfig, which passes one config object to both the cloud config and the remote config
 * manager.
 */
package cm.largeboard

import android.content.BroadcastReceiver
import android.content.Context

import cm.largeboard.core.MyFactory
import cm.largeboard.core.app.IAppInitMgr
import cm.largeboard.core.config.ICloudConfig
import cm.largeboard.core.launch.LaunchTask
import cm.largeboard.model.IModelApplication
import cm.largeboard.notify.alive.ForegroundNotification
import cm.lib.utils.UtilsAlive
import cm.lib.utils.UtilsJson
import cm.lib.utils.UtilsSystem
import cm.lib.utils.getMediationMgr
import app.core.module.splash.base.SplashListener
import app.core.module.splash.base.SplashManager
import cm.logic.ModuleFactory
import cm.logic.core.config.intf.IConfigMgr
import cm.logic.core.hotsplash.IHotSplashMgr
import cm.logic.tool.CMApplication
import cm.logic.utils.BaseContextHelper
import cm.logic.utils.CMInitConfig
import cm.scene2.core.CMSceneFactory
import cm.scene2.core.scene.ISceneMgr
import cm.wallpaper.CMWallpaperFactory

import com.baidu.mobads.sdk.api.AppActivity
import com.photo.app.PhotoInitializer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import lib.WeatherSdk
import lib.content.news.NewsSdk
import lib.content.scene.SceneGuard
import lib.model.core.load.ModelLoader
import lib.remote.sdk.core.RemoteFactory
import lib.remote.sdk.core.intf.ICloudConfigMgr
import lib.startup.init.core.ArgSetup
import lib.startup.init.core.PostCreateSetup
import lib.startup.init.core.StaticSetup

class HApplication : CMApplication() {

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        BaseContextHelper.attach(this, false)
    }

    override fun getInitConfig(): CMInitConfig = CMInitConfig(true, "company.example", "YOUR_APP_SECRET", "XIAOMI", "campaign_1", "word_q1", false)

    override fun loadConfig(isNet: Boolean) {
        // With no config yet, the method returns early and leaves the cloud config, the
        // notification and the remote config manager untouched.
        val remoteConfig = ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).getConfig() ?: return
        val cloudConfig = MyFactory.getInstance().createInstance(
            ICloudConfig::class.java,
        )
        with(cloudConfig) {
            init()
            setRemoteConfig(remoteConfig)
        }

        initNotification()
        RemoteFactory.getInstance().createInstance(ICloudConfigMgr::class.java).setConfig(remoteConfig)
    }

    override fun requestAd() {
        getMediationMgr().requestAdAsync("splash_ad", "application")
    }

    override fun onCreate() {
        // These are set before super.onCreate() so they are already in place for anything the base
        // class runs; the main process repeats them below.
        instance = this
        MyFactory.getInstance().setApplication(this)
        UtilsJson.addFactory(MyFactory.getInstance())
        super.onCreate()
        if (UtilsSystem.isMainProcess(this)) {
            SceneGuard.init(this)
            instance = this
            MyFactory.getInstance().setApplication(this)
            UtilsJson.addFactory(MyFactory.getInstance())

            CMWallpaperFactory.setApplication(this)
            UtilsJson.addFactory(CMWallpaperFactory.getInstance())

            // ModelLoader.load may give null; onApplicationCreate is then skipped, but
            // initModelApp still runs.
            modelApp = ModelLoader.load(
                this,
                IModelApplication::class.java,
                "ModelApplication"
            )
            modelApp?.onApplicationCreate(this)
            initModelApp()

            ModuleFactory.getInstance().createInstance(IHotSplashMgr::class.java).run {
                setSplashTimeout(5000)
                setMainActivity(listOf(AppActivity::class.java))
            }
            MyFactory.getInstance().createInstance(IAppInitMgr::class.java).init(this)

            initScene2()

            val splashManager = ModuleFactory.getInstance().createInstance(SplashManager::class.java)
            // LaunchTask and the photo registration wait until the splash manager reports ready.
            splashManager.addListener(object : SplashListener {
                override fun onReady() {
                    LaunchTask.run()
                    PhotoInitializer.register(this@HApplication, "YOUR_APP_ID")
                }
            })

            // The provider is attached after SceneGuard.init, so scene lists and protect times
            // come from the cloud config through SceneConfigProvider.
            SceneGuard.setConfigProvider(SceneConfigProvider())

            initNotification()
        }
        PostCreateSetup.run()
        ArgSetup.run("")
    }

    /**
     * Exceptions from unregistering, such as the IllegalArgumentException Android throws for a
     * receiver that was never registered, are printed rather than thrown to the caller.
     */
    override fun unregisterReceiver(receiver: BroadcastReceiver) {
        try {
            super.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initModelApp() {
        PhotoInitializer.init(
            instance,
            "readingnews.company.example"
        )
        PhotoInitializer.setListener(PhotoInitListener())
        WeatherSdk.init(
            this,
            "http://api1.weather.example/api/v7/weather/cy/com.example.weather"
        )
        NewsSdk.init(
            this,
            "readingnews.company.example"
        )
    }

    /**
     * Called from onCreate in the main process and again after each loadConfig that finds a
     * config.
     */
    private fun initNotification() {
        UtilsAlive.startForegroundService(
            this,
            2000L,
            ForegroundNotification.create(),
            true
        )
    }

    /**
     * The channel list is set before init so it is in place when the scene manager starts.
     */
    private fun initScene2() {
        CMSceneFactory.getInstance().createInstance(ISceneMgr::class.java).run {
            setBaiduNewsChannel(intArrayOf(1022, 1001, 1043, 1035, 1008, 1012, 1062, 1080))
            init(SceneInitListener())
        }
    }

    companion object {
        /**
         * Stays null outside the main process, or when ModelLoader returns null.
         */
        var modelApp: IModelApplication? = null

        /**
         * Set at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: HApplication

        /**
         * Runs once when the class is initialised, before any instance exists, so every
         * SmartRefreshLayout created later gets a ClassicsHeader with a white primary colour and a
         * ClassicsFooter with drawable size 20.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout?.setPrimaryColorsId(R.color.white)
                ClassicsHeader(context)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20.0f)
            }
            StaticSetup.run()
        }
    }
}
