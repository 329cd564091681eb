// Stand-in for SmartRefreshLayout (not served here), written from this app's calls: it keeps the
// default header and footer creators, and setPrimaryColorsId(colorId) sets the primary colour.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.widget.FrameLayout

interface RefreshHeader

interface RefreshFooter

class SmartRefreshLayout(context: Context) : FrameLayout(context) {
    fun setPrimaryColorsId(colorId: Int): SmartRefreshLayout {
        setBackgroundColor(context.getColor(colorId))
        return this
    }

    fun interface DefaultRefreshHeaderCreator {
        fun createRefreshHeader(context: Context, layout: SmartRefreshLayout?): RefreshHeader
    }

    fun interface DefaultRefreshFooterCreator {
        fun createRefreshFooter(context: Context, layout: SmartRefreshLayout?): RefreshFooter
    }

    companion object {
        var headerCreator: DefaultRefreshHeaderCreator? = null
        var footerCreator: DefaultRefreshFooterCreator? = null

        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }
}
