// Stand-in for AndroidX's ProcessLifecycleOwner (lifecycle-process is not served as a jar here): the
// process reports ON_START when its first activity starts and ON_STOP when its last one stops.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private val observers = ArrayList<LifecycleObserver>()
    private var state = Lifecycle.State.CREATED
    private var startedCount = 0
    private var attachedTo: Application? = null

    override val lifecycle: Lifecycle = object : Lifecycle() {
        // A new observer gets no catch-up events here, unlike AndroidX, which brings it up to the
        // current state.
        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        override val currentState: State
            get() = state
    }

    private fun attach(app: Application) {
        if (attachedTo === app) return
        attachedTo?.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
        attachedTo = app
        startedCount = 0
        state = Lifecycle.State.CREATED
    }

    private fun dispatch(event: Lifecycle.Event) {
        state = event.targetState
        for (observer in observers.toList()) {
            (observer as? LifecycleEventObserver)?.onStateChanged(this, event)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) dispatch(Lifecycle.Event.ON_START)
    }

    override fun onActivityStopped(activity: Activity) {
        // Here ON_STOP goes out as soon as the last activity stops, with no ON_PAUSE before it.
        // AndroidX sends ON_PAUSE first and delays both by a short timeout.
        if (--startedCount == 0) dispatch(Lifecycle.Event.ON_STOP)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val owner = ProcessLifecycleOwner()

        /** The owner for this process, following the application that the process runs now. */
        @JvmStatic
        fun get(): LifecycleOwner {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
            owner.attach(app as Application)
            return owner
        }
    }
}
