/*
 * A JUnit class meant to be run through its main method. Under Robolectric it starts the app from
 * the manifest and opens the launch activity. It then lets three seconds of main-looper time pass
 * and prints the started pages and any dialog that is showing.
 */
package cm.largeboard

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command (not a test): creates HApplication from the manifest, opens the launcher
 * activity as a launcher would, runs the main looper for a few seconds and prints what a user sees.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() takes the activity through create, start and resume, as a launcher start would.
        val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Advances the paused main looper's clock by three seconds and runs everything posted for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Each call removes one recorded start, newest first, until none is left.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        started.forEach { println("Started: ${it.component?.className}") }
        println("On top: " + (started.lastOrNull()?.component?.className ?: splash.javaClass.name))
        // The ids below come from the consent dialog layout in cm.logic, which shows a title and
        // content.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog: " + dialog.findViewById<TextView>(cm.logic.R.id.tv_title)?.text)
            println("  " + dialog.findViewById<TextView>(cm.logic.R.id.tv_content)?.text)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class as a test and prints any failure traces. The exit code is 0 when it
            // passed and 1 otherwise.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
