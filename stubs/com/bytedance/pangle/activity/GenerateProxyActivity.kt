// Stand-in for an ad SDK page (ad services are not rebuilt here).
package com.bytedance.pangle.activity

open class GenerateProxyActivity : android.app.Activity()
