// Stand-ins for cm.lib's small utilities (the library is not served here): a key-value store on
// SharedPreferences, logs to logcat, JSON, process, size and device helpers.
package cm.lib.utils

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import android.util.TypedValue
import cm.lib.CMLibFactory
import cm.lib.core.im.CMFactory
import cm.tt.cmmediationchina.CMMediationFactory
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import org.json.JSONObject

fun getMediationMgr(): IMediationMgr = CMMediationFactory.getInstance().createInstance(IMediationMgr::class.java)

object UtilsMMkv {
    private val prefs
        get() = CMLibFactory.getApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String): Long = prefs.getLong(key, 0)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}

object UtilsLog {
    const val TAG = "UtilsLog"

    /** Added to every event. */
    var channel = ""

    fun log(event: String, key: String, value: JSONObject?) {
        val json = JSONObject(value?.toString() ?: "{}").put("channel", channel)
        Log.i(TAG, "$event $key $json")
    }

    fun aliveLog(key: String, value: JSONObject?) = log("alive", key, value)

    fun aliveStart(type: String, scene: String = "") = log("alive_start", type, JSONObject().put("scene", scene))
}

object UtilsJson {
    val factories = ArrayList<CMFactory>()

    fun addFactory(factory: CMFactory) {
        if (factory !in factories) factories.add(factory)
    }

    fun JsonSerialization(json: JSONObject, key: String, value: Any?) {
        json.put(key, value ?: JSONObject.NULL)
    }
}

object UtilsSystem {
    fun isMainProcess(context: Context): Boolean = Application.getProcessName() == context.packageName
}

object UtilsSize {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}

object UtilsEnv {
    /** The device IMEI; null while READ_PHONE_STATE is not granted or the device has none. */
    fun getIMEI(context: Context): String? = try {
        context.getSystemService(TelephonyManager::class.java)!!.imei
    } catch (e: SecurityException) {
        null
    }
}
