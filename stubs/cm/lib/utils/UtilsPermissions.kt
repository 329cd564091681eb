// Stand-in for cm.lib's permission helper (the library is not served here): real permission checks
// and system requests, and the record of the user's consent to the privacy policy.
package cm.lib.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UtilsPermissions {
    private const val KEY_AGREE_POLICY = "cmlib_user_agree_policy"
    private const val KEY_ASKED = "cmlib_permission_asked_"

    private val pending = HashMap<Int, (Boolean, List<String>, List<String>) -> Unit>()
    private var nextRequestCode = 0x100

    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun hasPermission(context: Context, permissions: List<String>): Boolean = permissions.all { hasPermission(context, it) }

    fun getGrantPermissions(context: Context, permissions: List<String>): MutableList<String> =
        permissions.filterTo(ArrayList()) { hasPermission(context, it) }

    fun getLackedPermissions(context: Context, permissions: List<String>): MutableList<String> =
        permissions.filterNotTo(ArrayList()) { hasPermission(context, it) }

    /** True while the system prompt can still show for one of them: never asked, or a rationale may show. */
    fun canShowRationaleDialog(activity: Activity, permissions: List<String>): Boolean =
        permissions.any { !UtilsMMkv.getBoolean(KEY_ASKED + it) || activity.shouldShowRequestPermissionRationale(it) }

    fun hasUserAgreePolicy(): Boolean = UtilsMMkv.getBoolean(KEY_AGREE_POLICY)

    fun setUserAgreePolicy() = UtilsMMkv.putBoolean(KEY_AGREE_POLICY, true)

    /** Asks the system for the lacking ones; callback gets (all granted, granted, denied). */
    fun requestPermission(activity: Activity, permissions: List<String>, callback: (Boolean, List<String>, List<String>) -> Unit) {
        val lacked = getLackedPermissions(activity, permissions)
        if (lacked.isEmpty()) {
            callback(true, permissions, lacked)
            return
        }
        lacked.forEach { UtilsMMkv.putBoolean(KEY_ASKED + it, true) }
        val requestCode = nextRequestCode++
        pending[requestCode] = callback
        activity.requestPermissions(permissions.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: List<String>) {
        val callback = pending.remove(requestCode) ?: return
        val denied = getLackedPermissions(activity, permissions)
        callback(denied.isEmpty(), getGrantPermissions(activity, permissions), denied)
    }
}
