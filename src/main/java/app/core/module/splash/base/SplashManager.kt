package app.core.module.splash.base

import android.app.Activity

interface SplashListener {
    fun onReady()

    fun onProgress() {}

    fun onEnd() {}
}

/**
 * Ready once the application has finished its start. A listener added before then hears onReady at
 * that point, unless its activity is gone; one added after hears it at once.
 */
class SplashManager {
    private var ready = false
    private val listeners = ArrayList<Pair<Activity?, SplashListener>>()

    fun isReady() = ready

    fun addListener(listener: SplashListener) = addListener(null, listener)

    fun addListener(owner: Activity?, listener: SplashListener) {
        if (ready) listener.onReady() else listeners.add(owner to listener)
    }

    fun setReady() {
        ready = true
        val waiting = listeners.filter { it.first?.isDestroyed != true }
        listeners.clear()
        waiting.forEach { it.second.onReady() }
    }
}
