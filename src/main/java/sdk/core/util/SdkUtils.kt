/*
 * Reads string resources and shows short toasts, both through the application that ModuleFactory
 * holds.
 */
package sdk.core.util

import android.widget.Toast
import cm.logic.ModuleFactory

object StringUtils {
    fun getString(id: Int): String = ModuleFactory.getApplication().getString(id)
}

object ToastUtils {
    fun showToast(message: String) = Toast.makeText(ModuleFactory.getApplication(), message, Toast.LENGTH_SHORT).show()
}
