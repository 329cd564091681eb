/*
 * Robolectric tests that walk SplashActivity through each of its launch paths: the policy consent
 * dialog, the phone-state permission prompt, the splash ad and its timer, the wallpaper offer,
 * scene extras, and the hot splash after the app returns from background. Each test builds the
 * splash with launch(), then answers the dialog and the permission prompt through the shadows. It
 * checks logged events, started intents and whether the splash is finishing. policy() edits the
 * live config in place, so a value set before a launch is what that launch reads.
 */
package cm.largeboard

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cm.largeboard.main.MainActivity
import cm.lib.utils.UtilsPermissions
import cm.lib.utils.getMediationMgr
import cm.logic.ModuleFactory
import cm.logic.core.config.intf.IConfigMgr
import cm.logic.core.hotsplash.HotSplashMgr
import cm.tt.cmmediationchina.core.`in`.IMediationConfig
import cm.wallpaper.core.WallpaperActivity
import com.candy.cmanimlib.main.anim.CourseAnimActivity
import com.candy.cmanimlib.main.security.SecurityScanActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes straight into the "policy" object of the shared config, so later launches in the same
     * test see the value. It throws if getConfig() is null or has no "policy" object.
     */
    private fun policy(key: String, value: Any) {
        ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).getConfig()!!.getJSONObject("policy").put(key, value)
    }

    /**
     * setup() takes the activity through create, start and resume, then idle() lets its posted
     * work run before the test looks at it.
     */
    private fun launch(intent: Intent = Intent()): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idle()
        return splash
    }

    /**
     * Clicks that view in the latest shown dialog and fails at once if there is no dialog or no
     * such view.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()

    /**
     * Both answers pass intArrayOf(0). The AppCompatActivity above forwards only the permission
     * names, so UtilsPermissions reads the answer back from the real permission check, which the
     * grant on the application shadow decides.
     */
    private fun answerPermission(splash: Activity, grant: Boolean) {
        if (grant) shadowOf(app).grantPermissions(READ_PHONE_STATE)
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        idle()
    }

    /**
     * Carries only an ad key, which is all onAdFailed needs here.
     */
    private fun adKey(key: String) = object : IMediationConfig {
        override fun getAdKey() = key
    }

    @Test
    fun agreeGrantShowsTheSplashAdAndItsCloseOpensMain() {
        // This IMEI must appear in the "get" log only after the permission is granted.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei("860000000000001")
        val splash = launch()
        dialogButton(cm.logic.R.id.btn_agree)
        assertTrue(UtilsPermissions.hasUserAgreePolicy())
        assertTrue(logged("policy agree"))
        // Agreeing alone must already log the permission request, before any answer comes.
        assertTrue(logged("\"action\":\"request\""))
        answerPermission(splash, grant = true)
        assertTrue(logged("\"action\":\"get\",\"imei\":\"860000000000001\""))
        assertTrue(logged("stats record {\"id\":6"))
        // The ad view is expected as the first child of fl_ad, and its own first child is the
        // close that gets clicked.
        val ad = splash.findViewById<FrameLayout>(R.id.fl_ad)!!.getChildAt(0) as ViewGroup
        // Even 3000 ms later the splash must stay while its ad is up; only the close click ends
        // it.
        idle(3000)
        assertFalse(splash.isFinishing)
        ad.getChildAt(0).performClick()
        val main = started().single()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // The close route must send -1 as the shortcut and clear the task for main.
        assertEquals(-1, main.getIntExtra("function_shortcut", 0))
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(splash.isFinishing)
        // Both follow-up ads must be loaded by the time main is opened.
        assertTrue(getMediationMgr().isAdLoaded("view_ad_main") && getMediationMgr().isAdLoaded("page_ad_back"))
    }

    @Test
    fun deniedPermissionGoesOnAndTheTimerEndsTheSplash() {
        // Consent is stored before launch, so no dialog shows and the permission prompt comes at
        // once.
        UtilsPermissions.setUserAgreePolicy()
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // A failed splash ad by itself must not finish the splash.
        splash.onAdFailed(adKey("splash_ad"), 1, null)
        assertFalse(splash.isFinishing)
        // No splash ad reaches the splash, so only the 2000 ms timer ends it.
        getMediationMgr().removeListener(splash)
        getMediationMgr().showAdView("splash_ad", FrameLayout(app))
        answerPermission(splash, grant = false)
        assertTrue(logged("\"action\":\"denied\""))
        // 1999 ms and then 1 ms pin the end to the 2000 ms boundary: one ms short keeps the
        // splash, the next one finishes it.
        idle(1999)
        assertFalse(splash.isFinishing)
        idle(1)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun policyRulesHoldAcrossLaunches() {
        // Disagreeing with no limit set must still route to main.
        launch()
        dialogButton(cm.logic.R.id.btn_disagree)
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
        // With a limit of 1, the dialog already shown uses up the limit. The second launch must
        // finish and go to main without a new dialog, so the shown count stays 1.
        policy("policy_dialog_limit", 1)
        val second = launch()
        assertTrue(second.isFinishing)
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // With the limit back at 0 the dialog shows again. finish_on_policy_reject turns a
        // disagree into finishing with no page started.
        policy("policy_dialog_limit", 0)
        policy("finish_on_policy_reject", true)
        val third = launch()
        dialogButton(cm.logic.R.id.btn_disagree)
        assertTrue(third.isFinishing)
        assertTrue(started().isEmpty())
    }

    @Test
    fun permissionRequestLimitAndSwitchSkipThePrompt() {
        UtilsPermissions.setUserAgreePolicy()
        // A limit of 1 lets the first launch ask once. The second launch must neither request nor
        // mark itself as requesting.
        policy("permission_request_limit", 1)
        answerPermission(launch(), grant = false)
        val limited = launch()
        assertNull(shadowOf(limited).lastRequestedPermission)
        assertFalse(limited.requestingPermission)
        policy("permission_request_limit", 0)
        // With the limit cleared, turning the switch off must also skip the request.
        policy("permission_request_enabled", false)
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun wallpaperPageIsOfferedOnceThenRoutingGoesOn() {
        // Live wallpaper support makes the splash offer WallpaperActivity before main.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true)
        val splash = launch()
        splash.navigateToMain()
        val page = started().single()
        assertEquals(WallpaperActivity::class.java.name, page.component?.className)
        val wallpaper = Robolectric.buildActivity(WallpaperActivity::class.java, page).setup()
        (wallpaper.get().content() as ViewGroup).getChildAt(0).performClick()
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertTrue(logged("wallpaper success"))
        // Main must be started only once the wallpaper page is destroyed.
        wallpaper.destroy()
        assertEquals(MainActivity::class.java.name, started().single().component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun sceneExtraOpensItsPageOverMain() {
        // matches() needs the whole text to fit, so trailing spaces count, and page_clean must end
        // in a number of MB, as in "mode 0 120MB".
        val pages = mapOf(
            "page_wifi" to "mode 11 ", "page_charge" to "mode 3 flag ", "pull_battery" to "mode 3 ",
            "page_cool" to "mode 2 ", "page_boost" to "mode 1 ", "page_clean" to "mode 0 \\d+MB",
        )
        for ((scene, text) in pages) {
            launch(Intent().putExtra("intent_extra_scene", scene).putExtra("notification_wifi_status", 1)).navigateToMain()
            // Each scene must start two pages in this order: main, which keeps the extras, then
            // the scene page.
            val (main, page) = started()
            assertEquals(1, main.getIntExtra("notification_wifi_status", -1))
            val shown = Robolectric.buildActivity(CourseAnimActivity::class.java, page).setup().get()
            assertTrue(scene, (shown.content() as TextView).text.matches(Regex(text)))
        }
        // page_install must lead to the security scan page rather than the anim page.
        launch(Intent().putExtra("intent_extra_scene", "page_install")).navigateToMain()
        assertEquals(SecurityScanActivity::class.java.name, started().last().component?.className)
    }

    @Test
    fun hotSplashAfterTheTimeoutOnlyFinishes() {
        UtilsPermissions.setUserAgreePolicy()
        // A stay of 5000 ms in the background must bring no hot splash, but 5001 ms must, so the
        // threshold is strictly above 5000 ms.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause().stop()
        idle(5000)
        main.restart()
        assertTrue(started().isEmpty())
        main.pause().stop()
        idle(5001)
        main.restart()
        val hot = started().single()
        assertTrue(hot.getBooleanExtra(HotSplashMgr.EXTRA_HOT_SPLASH, false))
        // A splash opened from the hot-splash intent must only finish when routed and must start
        // no page.
        val splash = launch(hot)
        splash.navigateToMain()
        assertTrue(splash.isFinishing)
        assertTrue(started().isEmpty())
    }
}
