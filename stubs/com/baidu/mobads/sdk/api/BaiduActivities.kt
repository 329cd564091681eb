// Stand-ins for the Baidu ad SDK's pages (ad services are not rebuilt here). AppActivity opens a
// news item; it shows the item's title.
package com.baidu.mobads.sdk.api

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class AppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE) })
    }

    companion object {
        const val EXTRA_TITLE = "title"
    }
}

class MobRewardVideoActivity : Activity()
