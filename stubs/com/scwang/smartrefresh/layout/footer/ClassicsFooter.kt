// Stand-in for SmartRefreshLayout's classic footer (not served here): a text-only footer, so
// setDrawableSize(dp) sets the least height that its indicator would take.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.widget.TextView
import com.scwang.smartrefresh.layout.RefreshFooter

class ClassicsFooter(context: Context) : TextView(context), RefreshFooter {
    fun setDrawableSize(size: Float): ClassicsFooter {
        minHeight = (size * resources.displayMetrics.density).toInt()
        return this
    }
}
