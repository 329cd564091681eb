/*
 * Robolectric tests of the app's start. They cover the application set-up, splash readiness, the
 * scene list, the first ads and the alive service. They also check how the shipped config reaches
 * the cloud config and the scene provider, and that a second process skips the main-process start.
 * The top-level helpers run the main looper, read started pages and search the log.
 */
package cm.largeboard

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.core.module.splash.base.SplashManager
import cm.lib.alive.AliveService
import cm.lib.utils.UtilsLog
import cm.lib.utils.getMediationMgr
import cm.logic.ModuleFactory
import lib.content.scene.SceneGuard
import cm.largeboard.core.MyFactory
import cm.largeboard.core.config.ICloudConfig
import cm.logic.core.config.intf.IConfigMgr
import lib.remote.sdk.core.RemoteFactory
import lib.remote.sdk.core.intf.ICloudConfigMgr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Advances the paused main looper by ms and runs whatever falls due. With 0 it runs only what is
 * due now.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Returns the root view of the activity's own layout.
 */
fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

/** Pages started since the last call, oldest first; permission prompts left out. */
fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .filter { it.component != null }.toList().reversed()

/**
 * True when any entry logged under UtilsLog's tag contains the text.
 */
fun logged(text: String) = ShadowLog.getLogsForTag(UtilsLog.TAG).any { text in it.msg }

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsAndOpensTheSplash() {
        // Robolectric creates the manifest's application and runs its onCreate before each test,
        // so these checks see the finished start.
        assertTrue(app is HApplication)
        assertEquals(app, ModuleFactory.getApplication())
        // SplashManager is marked ready as the last step of CMApplication.onCreate.
        assertTrue(ModuleFactory.getInstance().createInstance(SplashManager::class.java).isReady())
        assertEquals(listOf("page_boost", "page_clean", "pull_baidu", "page_charge"), SceneGuard.getSceneList())
        assertTrue(logged("launch run") && logged("photo register"))
        // Two seconds of looper time let the asynchronous splash ad request finish.
        idle(2000)
        assertTrue(getMediationMgr().isAdLoaded("splash_ad"))
        assertEquals(AliveService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        // Opening the splash on this first start shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun configReachesTheCloudConfigAndTheSceneProvider() {
        val cloudConfig = MyFactory.getInstance().createInstance(ICloudConfig::class.java)
        val remote = RemoteFactory.getInstance().createInstance(ICloudConfigMgr::class.java)
        // The remote manager returns the same config that IConfigMgr loaded from assets.
        assertEquals(ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).getConfig(), remote.getConfig())
        assertEquals(cloudConfig.sceneList, SceneConfigProvider().getSceneList())
        assertEquals(600000L, SceneConfigProvider().getProtectTime("page_charge"))
        // page_charge takes 600000 from the config, while a scene the config does not name gets
        // 1800000.
        assertEquals(1800000L, SceneConfigProvider().getProtectTime("page_unknown"))

        // With no config, loadConfig changes nothing and starts no service.
        ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).load(object : ContextWrapper(app) {
            // The framework's assets have no config.json, so opening it throws an IOException and
            // load leaves the config null.
            override fun getAssets() = Resources.getSystem().assets
        })
        // Empties the scene list, so the next check shows whether loadConfig fills it again.
        cloudConfig.init()
        idle(2000)
        // Drains the services started so far, so the final assertNull sees only what loadConfig
        // starts.
        generateSequence { shadowOf(app).nextStartedService }.count()
        (app as HApplication).loadConfig(false)
        idle(2000)
        assertTrue(cloudConfig.sceneList.isEmpty())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun anotherProcessRunsOnlyTheSharedSetup() {
        assertNull(HApplication.modelApp)
        // Clears the log, so the launch entry from the test's own start does not count.
        ShadowLog.reset()
        ShadowApplication.setProcessName(app.packageName + ":remote")
        // onCreate is run again by hand under each process name, and only the main process name
        // writes the launch entry.
        app.onCreate()
        assertFalse(logged("launch run"))
        ShadowApplication.setProcessName(app.packageName)
        app.onCreate()
        assertTrue(logged("launch run"))
    }
}
