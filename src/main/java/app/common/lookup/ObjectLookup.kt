/*
 * Resolves an implementation of a requested type by asking a fixed list of factories in turn and
 * taking it from the first that can create it. getMediationMgr is this same lookup for
 * IMediationMgr.
 */
package app.common.lookup

import cm.lib.CMLibFactory
import cm.logic.ModuleFactory
import cm.scene2.core.CMSceneFactory
import cm.tt.cmmediationchina.CMMediationFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import cm.wallpaper.CMWallpaperFactory

/**
 * Finds the implementation of a type in the factory that knows it.
 */
object ObjectLookup {
    @JvmStatic
    fun <T> get(clazz: Class<T>): T {
        val factories = listOf(ModuleFactory, CMSceneFactory, CMMediationFactory, CMLibFactory, CMWallpaperFactory)
        // The list order decides which factory answers when several can create a type. first
        // throws NoSuchElementException when none of them can.
        return factories.first { it.canCreate(clazz) }.createInstance(clazz)
    }

    @JvmStatic
    fun getMediationMgr(): IMediationMgr = get(IMediationMgr::class.java)
}
