// Stand-in for the model library's loader (the library is not served here).
package lib.model.core.load

import android.content.Context

object ModelLoader {
    /** An instance of the class of that name (plain or in the app's package); null when none exists. */
    fun <T> load(context: Context, type: Class<T>, name: String): T? {
        for (className in listOf(name, context.packageName + "." + name)) {
            try {
                return type.cast(Class.forName(className).getDeclaredConstructor().newInstance())
            } catch (e: ClassNotFoundException) {
            }
        }
        return null
    }
}
