// Stand-in for the cm.lib factory (the library is not served here).
package cm.lib

import cm.lib.core.`in`.CMTimer
import cm.lib.core.`in`.CMWakeMgr
import cm.lib.core.`in`.ICMTimer
import cm.lib.core.`in`.ICMWakeMgr
import cm.lib.core.im.CMFactory

object CMLibFactory : CMFactory() {
    @JvmStatic
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(
        ICMTimer::class.java to { CMTimer() },
        ICMWakeMgr::class.java to { CMWakeMgr() },
    )

    override val prototypes: Set<Class<*>> = setOf(ICMTimer::class.java)
}
