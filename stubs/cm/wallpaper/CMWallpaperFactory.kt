// Stand-in for the wallpaper library's factory (the library is not served here).
package cm.wallpaper

import cm.lib.core.im.CMFactory
import cm.wallpaper.core.IWallpaperMgr
import cm.wallpaper.core.WallpaperMgr

object CMWallpaperFactory : CMFactory() {
    fun getInstance() = this

    override val creators: Map<Class<*>, () -> Any> = mapOf(IWallpaperMgr::class.java to { WallpaperMgr() })
}
