// Stand-in for the animation library's security scan page (not served here): shows where it came from.
package com.candy.cmanimlib.main.security

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class SecurityScanActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "security scan ${intent.getStringExtra("from")}" })
    }
}
