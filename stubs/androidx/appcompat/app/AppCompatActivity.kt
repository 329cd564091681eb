// Stand-in for AndroidX's AppCompatActivity (not served as a jar here): a plain Activity that hands
// runtime-permission results on to UtilsPermissions, as AndroidX's activity-result API would.
package androidx.appcompat.app

import android.app.Activity
import cm.lib.utils.UtilsPermissions

open class AppCompatActivity : Activity() {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UtilsPermissions.onRequestPermissionsResult(this, requestCode, permissions.toList())
    }
}
