// Stand-in for the weather SDK (not served here): its startup hook has no effect this app can see.
package lib

import android.content.Context

object WeatherSdk {
    fun init(context: Context, url: String) {}
}
