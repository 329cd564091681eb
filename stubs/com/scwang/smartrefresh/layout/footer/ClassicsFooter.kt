// Stand-in for SmartRefreshLayout's classic footer (not served here); q(size) sets its text size.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.widget.TextView
import com.scwang.smartrefresh.layout.RefreshFooter

class ClassicsFooter(context: Context) : TextView(context), RefreshFooter {
    fun q(size: Float): ClassicsFooter {
        textSize = size
        return this
    }
}
