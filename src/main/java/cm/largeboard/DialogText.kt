/*
 * Builds the policy and permission dialog texts by putting the short names of the requested
 * permissions into a string resource.
 */
package cm.largeboard

import android.text.SpannableString
import cm.logic.ModuleFactory

/**
 * The dialogs' words, naming the permissions that the app asks for.
 */
object DialogText {
    fun getPolicyContent(permissions: List<String>) = text(R.string.policy_content, permissions)

    fun getPermissionContent(permissions: List<String>) = text(R.string.permission_content, permissions)

    private fun text(id: Int, permissions: List<String>): SpannableString {
        // Keeps the part after the last '.', so ["android.permission.CAMERA",
        // "android.permission.READ_PHONE_STATE"] gives "CAMERA、READ_PHONE_STATE".
        val names = permissions.joinToString("、") { it.substringAfterLast('.') }
        return SpannableString(ModuleFactory.getApplication().getString(id, names))
    }
}
