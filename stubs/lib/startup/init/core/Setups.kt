// Stand-ins for the startup library's hooks (not served here): they have no effect this app can see.
package lib.startup.init.core

object StaticSetup {
    fun run() {}
}

object PostCreateSetup {
    fun run() {}
}

object ArgSetup {
    fun run(arg: String) {}
}
