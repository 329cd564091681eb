// Stand-in for the cm.lib timer (the library is not served here): a Handler timer on the main looper.
package cm.lib.core.`in`

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

interface ICMTimer {
    /** Calls listener with the elapsed ms after delay ms, then every period ms while period > 0. */
    fun start(delay: Long, period: Long, listener: (Long) -> Unit)

    fun stop()
}

class CMTimer : ICMTimer {
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    override fun start(delay: Long, period: Long, listener: (Long) -> Unit) {
        stop()
        val begin = SystemClock.elapsedRealtime()
        val next = object : Runnable {
            override fun run() {
                if (period > 0) handler.postDelayed(this, period) else task = null
                listener(SystemClock.elapsedRealtime() - begin)
            }
        }
        task = next
        handler.postDelayed(next, delay)
    }

    override fun stop() {
        task?.let(handler::removeCallbacks)
        task = null
    }
}
