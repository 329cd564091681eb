// Stand-in for the cm.lib factory base (the library is not served here): each factory creates the
// implementations of the interfaces it knows, one instance each for the application it serves.
package cm.lib.core.im

import android.app.Application

abstract class CMFactory {
    private val instances = HashMap<Class<*>, Any>()
    private var instancesOwner: Application? = null

    /** Implementations by the type that callers ask for. */
    protected abstract val creators: Map<Class<*>, () -> Any>

    /** Types that get a new object on each call. */
    protected open val prototypes: Set<Class<*>> = emptySet()

    fun canCreate(clazz: Class<*>): Boolean = creators.containsKey(clazz)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> createInstance(clazz: Class<T>): T {
        val create = creators[clazz] ?: throw IllegalArgumentException("no implementation of " + clazz.name)
        if (clazz in prototypes) return create() as T
        // Instances belong to one application: a new application starts with new ones.
        if (instancesOwner !== application) {
            instances.clear()
            instancesOwner = application
        }
        return instances.getOrPut(clazz, create) as T
    }

    fun setApplication(app: Application) {
        application = app
    }

    fun getApplication(): Application = application!!

    companion object {
        /** One application per process, shared by every factory. */
        private var application: Application? = null
    }
}
