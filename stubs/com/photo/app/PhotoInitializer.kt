// Stand-in for the photo library (not served here): reports its events to the app's listener.
package com.photo.app

import android.app.Application

object PhotoInitializer {
    fun interface Listener {
        fun onEvent(event: String, value: String)
    }

    private var listener: Listener? = null

    fun init(app: Application, authority: String) {
        listener?.onEvent("init", authority)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun register(app: Application, appId: String) {
        listener?.onEvent("register", appId)
    }
}
