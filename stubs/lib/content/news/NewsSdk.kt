// Stand-in for the news SDK (not served here): its startup hook has no effect this app can see.
package lib.content.news

import android.content.Context

object NewsSdk {
    fun init(context: Context, authority: String) {}
}
