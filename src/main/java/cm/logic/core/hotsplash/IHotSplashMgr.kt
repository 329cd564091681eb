/*
 * Counts started activities to detect when the app leaves the foreground and when it returns. On a
 * return after more than the timeout, it reopens the launch activity with EXTRA_HOT_SPLASH set.
 * setSplashTimeout, setMainActivity and setEnable tune this behaviour, and isHotSplash lets the
 * launch activity tell such an opening apart from a normal start.
 */
package cm.logic.core.hotsplash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

interface IHotSplashMgr {
    fun setSplashTimeout(timeout: Long)
    fun setMainActivity(activities: List<Class<*>>)
    fun setEnable(enable: Boolean)
    fun isHotSplash(intent: Intent?): Boolean
}

/**
 * When the app comes back to the foreground after more than the timeout in the background, the
 * launcher activity opens again, marked as a hot splash. The activities given to setMainActivity
 * are left out.
 */
class HotSplashMgr(private val app: Application) : IHotSplashMgr, Application.ActivityLifecycleCallbacks {
    private var timeout = 0L
    private var excluded: List<Class<*>> = emptyList()
    private var enabled = true
    private var startedCount = 0
    /**
     * This stays zero until the app first goes to the background, so the first launch never counts
     * as a return.
     */
    private var backgroundSince = 0L

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun setSplashTimeout(timeout: Long) {
        this.timeout = timeout
    }

    override fun setMainActivity(activities: List<Class<*>>) {
        excluded = activities
    }

    override fun setEnable(enable: Boolean) {
        enabled = enable
    }

    /**
     * A null intent, or one without the extra, counts as no hot splash.
     */
    override fun isHotSplash(intent: Intent?) = intent?.getBooleanExtra(EXTRA_HOT_SPLASH, false) == true

    override fun onActivityStarted(activity: Activity) {
        // The increment is in the first operand, so it always runs even when the check fails. For
        // example, with a timeout of 5000, a stop at 10000 ms and a start at 16000 ms, 6000 > 5000
        // makes this a return.
        val back = startedCount++ == 0 && backgroundSince > 0 && SystemClock.elapsedRealtime() - backgroundSince > timeout
        if (!back || !enabled || activity.javaClass in excluded) return
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        // The launch activity is not reopened on top of itself. NEW_TASK is needed because the
        // start comes from the application context.
        if (activity.componentName != launch.component) {
            app.startActivity(launch.putExtra(EXTRA_HOT_SPLASH, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The stop that brings the count to zero marks the time the app went to the background.
        if (--startedCount == 0) backgroundSince = SystemClock.elapsedRealtime()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val EXTRA_HOT_SPLASH = "intent_extra_hot_splash"
    }
}
