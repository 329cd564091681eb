// Stand-in for the cm.lib wake manager (the library is not served here): keeps how the app was woken.
package cm.lib.core.`in`

interface ICMWakeMgr {
    fun setWakeType(type: String, scene: String)
}

class CMWakeMgr : ICMWakeMgr {
    var wakeType = ""
    var wakeScene = ""

    override fun setWakeType(type: String, scene: String) {
        wakeType = type
        wakeScene = scene
    }
}
