/*
 * Writes a "launch" "run" log entry, with no data, each time run is called.
 */
package cm.largeboard.core.launch

import cm.lib.utils.UtilsLog

object LaunchTask {
    fun run() = UtilsLog.log("launch", "run", null)
}
