package cm.largeboard

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.core.module.splash.base.SplashManager
import cm.lib.alive.AliveService
import cm.lib.utils.UtilsLog
import cm.lib.utils.getMediationMgr
import cm.logic.ModuleFactory
import lib.content.scene.SceneGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun Activity.content(): View = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

/** Pages started since the last call, oldest first; permission prompts left out. */
fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .filter { it.component != null }.toList().reversed()

fun logged(text: String) = ShadowLog.getLogsForTag(UtilsLog.TAG).any { text in it.msg }

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsAndOpensTheSplash() {
        assertTrue(app is HApplication)
        assertEquals(app, ModuleFactory.getApplication())
        assertTrue(ModuleFactory.getInstance().createInstance(SplashManager::class.java).isReady())
        assertEquals(listOf("page_boost", "page_clean", "pull_baidu", "page_charge"), SceneGuard.getSceneList())
        assertTrue(logged("launch run") && logged("photo register"))
        idle(2000)
        assertTrue(getMediationMgr().isAdLoaded("splash_ad"))
        assertEquals(AliveService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
