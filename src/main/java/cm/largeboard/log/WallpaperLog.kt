/*
 * Writes "wallpaper" log entries, and logSuccess logs the action "success".
 */
package cm.largeboard.log

import cm.lib.utils.UtilsLog

object WallpaperLog {
    fun log(action: String) = UtilsLog.log("wallpaper", action, null)

    fun logSuccess() = log("success")
}
