// Stand-in for the animation library's course page (not served here): shows its mode and text.
package com.candy.cmanimlib.main.anim

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class CourseAnimActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flag = if (intent.getBooleanExtra(EXTRA_FLAG, false)) " flag" else ""
        val text = intent.getStringExtra(EXTRA_TEXT) ?: ""
        setContentView(TextView(this).apply { this.text = "mode ${intent.getIntExtra(EXTRA_MODE, 0)}$flag $text" })
    }

    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_FLAG = "flag"
        const val EXTRA_TEXT = "text"
        const val EXTRA_FROM = "from"

        fun start(context: Context, mode: Int, from: String) = launch(context, mode, from, Intent())

        fun startWithFlag(context: Context, mode: Int, flag: Boolean, from: String) =
            launch(context, mode, from, Intent().putExtra(EXTRA_FLAG, flag))

        fun startWithText(context: Context, mode: Int, text: String, from: String) =
            launch(context, mode, from, Intent().putExtra(EXTRA_TEXT, text))

        private fun launch(context: Context, mode: Int, from: String, intent: Intent) {
            intent.setClass(context, CourseAnimActivity::class.java).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_FROM, from)
            context.startActivity(intent)
        }
    }
}
