/*
 * Holds device and state helpers: whether any home app exists, and a one-time check, stored in
 * MMKV, for offering the live wallpaper page. It also gives the screen width in dp and records
 * policy consent through the PolicyConfig that ObjectLookup finds.
 */
package cm.largeboard.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import app.common.lookup.ObjectLookup
import app.core.module.config.base.PolicyConfig
import cm.lib.utils.UtilsMMkv
import cm.logic.ModuleFactory

object Util {
    private const val KEY_WALLPAPER_OFFERED = "wallpaper_page_offered"

    fun isHasLauncher(): Boolean {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // Returns true when any activity handles the HOME intent, not only one of this app's.
        return ModuleFactory.getApplication().packageManager.resolveActivity(home, 0) != null
    }

    /**
     * True once: while the device supports live wallpapers and the page has not been offered
     * before. A true answer counts as the offer.
     */
    fun isWallpaperEnabled(context: Context): Boolean {
        // A device without live wallpaper support answers false without using up the offer.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER)) return false
        if (UtilsMMkv.getBoolean(KEY_WALLPAPER_OFFERED)) return false
        // The flag is written before returning true, so the first call on a supporting device
        // gives true and every later call gives false.
        UtilsMMkv.putBoolean(KEY_WALLPAPER_OFFERED, true)
        return true
    }
}

object ScreenSize {
    /**
     * Uses the system display metrics and truncates the result, so 1080 px at density 2.75 gives
     * 392 dp.
     */
    fun getWidthDp(): Int = Resources.getSystem().displayMetrics.let { (it.widthPixels / it.density).toInt() }
}

object PrivacyUtil {
    fun onAgree(context: Context) = ObjectLookup.get(PolicyConfig::class.java).onPolicyAgreed()
}
