// Stand-in for SmartRefreshLayout's classic header (not served here).
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.widget.TextView
import com.scwang.smartrefresh.layout.RefreshHeader

class ClassicsHeader(context: Context) : TextView(context), RefreshHeader
