// Stand-in for an ad SDK page (ad services are not rebuilt here).
package com.kwad.sdk.api.proxy

open class BaseProxyActivity : android.app.Activity()
