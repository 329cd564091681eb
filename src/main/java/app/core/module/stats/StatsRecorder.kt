/*
 * Logs each recorded id as a "stats" "record" entry carrying the id in its JSON.
 */
package app.core.module.stats

import cm.lib.utils.UtilsLog
import org.json.JSONObject

class StatsRecorder {
    fun record(id: Int) = UtilsLog.log("stats", "record", JSONObject().put("id", id))
}
