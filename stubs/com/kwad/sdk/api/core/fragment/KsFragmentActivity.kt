// Stand-in for an ad SDK page (ad services are not rebuilt here).
package com.kwad.sdk.api.core.fragment

open class KsFragmentActivity : android.app.Activity()
