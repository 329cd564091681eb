/*
 * Reads consent and permission settings from the "policy" object of the loaded config. It also
 * records two user events in MMKV storage: that the permission check was done, and the millisecond
 * time the policy was agreed to, which is also logged as a "policy" "agree" entry.
 */
package app.core.module.config.base

import cm.lib.utils.UtilsLog
import cm.lib.utils.UtilsMMkv
import cm.logic.ModuleFactory
import cm.logic.core.config.intf.IConfigMgr
import org.json.JSONObject

/**
 * Consent and permission rules from the config's "policy" part. Without one: no limits (0),
 * permission requests on, and the app goes on after a reject.
 */
class PolicyConfig {
    /**
     * The policy object is looked up on every access. A missing config, or one with no "policy"
     * object, gives an empty object, so each getter returns its default. A change made to the live
     * config object shows in the next call.
     */
    private val policy: JSONObject
        get() = ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).getConfig()?.optJSONObject("policy") ?: JSONObject()

    fun getPolicyDialogLimit() = policy.optInt("policy_dialog_limit", 0)

    fun getPermissionRequestLimit() = policy.optInt("permission_request_limit", 0)

    fun isPermissionRequestEnabled() = policy.optBoolean("permission_request_enabled", true)

    fun shouldFinishOnPolicyReject() = policy.optBoolean("finish_on_policy_reject", false)

    fun canAlwaysRequestPermission() = policy.optBoolean("always_request_permission", false)

    fun markPermissionChecked() = UtilsMMkv.putBoolean(KEY_PERMISSION_CHECKED, true)

    fun onPolicyAgreed() {
        val time = System.currentTimeMillis()
        UtilsMMkv.putLong(KEY_AGREE_TIME, time)
        UtilsLog.log("policy", "agree", JSONObject().put("time", time))
    }

    companion object {
        const val KEY_PERMISSION_CHECKED = "policy_permission_checked"
        const val KEY_AGREE_TIME = "policy_agree_time"
    }
}
