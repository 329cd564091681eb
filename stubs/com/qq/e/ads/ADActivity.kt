// Stand-in for an ad SDK page (ad services are not rebuilt here).
package com.qq.e.ads

open class ADActivity : android.app.Activity()
