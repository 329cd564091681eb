/*
 * Decides, per feature name, whether to ask for a set of runtime permissions and drives that
 * request from start to finish. Permissions already held go straight to the result callback.
 * Otherwise a feature that was refused before is stopped early, unless the policy config allows
 * asking every time. If the request goes ahead, a policy or explanation dialog comes first, then
 * either the system request or the app settings page. A refusal is stored as a per-feature flag in
 * MMKV, which later calls read, and a single flag keeps a second dialog from opening on top of the
 * first.
 */
package cm.logic.utils

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import androidx.appcompat.app.AppCompatActivity
import cm.lib.utils.UtilsEnv
import cm.lib.utils.UtilsMMkv
import cm.lib.utils.UtilsPermissions
import cm.logic.R
import cm.logic.tool.PermissionDialog
import cm.logic.tool.PolicyDialog
import cm.logic.ModuleFactory
import app.core.module.config.base.PolicyConfig
import app.permission.PermissionLogger
import app.common.lookup.ObjectLookup
import sdk.core.util.StringUtils
import sdk.core.util.ToastUtils

object UtilsPermission {

    /**
     * Prefix for the per-feature denial key: functionName "camera" is stored under
     * "cmlogic_function_permission_key_camera".
     */
    const val FUNCTION_PERMISSION_KEY = "cmlogic_function_permission_key_"

    /**
     * Global observer, a no-op by default. It runs only after a system permission request returns,
     * before the caller's own callback, and never on the early-return or settings-page paths.
     */
    var mPermissionListener: (allGranted: Boolean, grantList: List<String>, deniedList: List<String>) -> Unit =
        { _: Boolean, _: List<String>, _: List<String> -> }

    /**
     * Set to true once a dialog has been shown and reset by each of its agree/disagree callbacks,
     * so only one dialog is open at a time.
     */
    var isPermissionDialogShowing  = false

    @JvmStatic
    fun hasAllPermission(permissionList: List<String>): Boolean {
        // Checks against the application context, so no activity is needed.
        return UtilsPermissions.hasPermission(
            ModuleFactory.getApplication(),
            permissionList
        )
    }

    @JvmStatic
    fun setPermissionListener(listener: (allGranted: Boolean, grantList: List<String>, deniedList: List<String>) -> Unit) {
        mPermissionListener = listener
    }

    fun canRequestPermission(functionName: String): Boolean {
        // 政策允许更改请求
        // 或者当前功能权限未被拒绝过，可以继续做权限请求
        return ObjectLookup.get(PolicyConfig::class.java).canAlwaysRequestPermission() || !isFunctionPermissionDeniedBefore(
            functionName
        )
    }

    /**
     * @des 对应功能的权限是否已经被拒绝过
     * @return true 已经拒绝过，false 未拒绝过
     */
    fun isFunctionPermissionDeniedBefore(functionName: String): Boolean {
        // An empty name never counts as denied, so canRequestPermission lets such calls ask every
        // time.
        if (functionName.isEmpty()) {
            return false
        }
        return UtilsMMkv.getBoolean(FUNCTION_PERMISSION_KEY + functionName)
    }

    /**
     * @des 设置功能权限是否被拒绝过
     */
    fun setFunctionPermissionDeniedState(functionName: String, denied: Boolean) {
        // Every call in this object passes true, and nothing here clears the flag.
        UtilsMMkv.putBoolean(FUNCTION_PERMISSION_KEY + functionName, denied)
    }

    /**
     * @des 请求权限
     * @param activity
     * @param policyContent 支持跳转超链接的“个人隐私政策”的spanString
     * @param permissionContent 支持跳转超链接的“权限描述”的spanString
     * @param permissions 要请求的权限
     * @param block 权限结果回调
     */
    @JvmStatic
    fun requestPermission(
        activity: AppCompatActivity,
        policyContent: SpannableString,
        permissionContent: SpannableString,
        functionName: String,
        toastMsg: String = StringUtils.getString(R.string.toast_permission_tip),
        permissions: List<String>,
        block: (allGranted: Boolean, grantList: List<String>, deniedList: List<String>) -> Unit
    ) {
        // Splits the requested permissions into held and missing ones. The missing list decides
        // every branch below.
        val grantList = UtilsPermissions.getGrantPermissions(activity, permissions)
        val deniedList = UtilsPermissions.getLackedPermissions(activity, permissions)

        // 所有权限已经获取，直接执行回调
        if (deniedList.size == 0) {
            // Nothing is missing: success is reported with an empty denied list, and no dialog or
            // toast is shown.
            block.invoke(true, grantList, deniedList)
            return
        }

        // 权限被拒绝过，无法再请求
        if (!canRequestPermission(functionName)) {
            // Reports failure with the current split and no dialog, plus the optional toast. An
            // empty toastMsg shows nothing.
            block.invoke(false, grantList, deniedList)
            if (toastMsg.isNotEmpty()) {
                ToastUtils.showToast(toastMsg)
            }
            return
        }

        // If a dialog is already open, showPermissionDialog returns without calling this lambda,
        // so block is never invoked for this call.
        showPermissionDialog(activity, policyContent, permissionContent) { isAgree: Boolean ->
            // 2.1 不同意权限说明, 执行失败回调
            if (!isAgree) {
                // Declining the dialog marks the feature as denied, so later calls stop early
                // unless the policy always allows requests.
                setFunctionPermissionDeniedState(functionName, true)
                if (toastMsg.isNotEmpty()) {
                    ToastUtils.showToast(toastMsg)
                }
                block.invoke(false, grantList, deniedList)

            } else {
                // 2.2 同意权限说明, 检查是否需要弹系统权限框
                if (!UtilsPermissions.canShowRationaleDialog(activity, deniedList)) {
                    // 无法再弹系统权限框, 打开应用设置页
                    val intent = Intent()
                    // The system will not show the prompt for the missing permissions, so the app
                    // details settings page opens instead. Neither block nor the listener is
                    // called on this path.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:" + activity.packageName)
                    activity.startActivity(intent)
                } else {
                    if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                        // Logs the request attempt with an empty second argument before the system
                        // prompt appears.
                        PermissionLogger.logPermission("request", "", functionName)
                    }

                    // Requests the full permissions list, including ones already granted, and the
                    // result callback reports its own granted/denied split.
                    UtilsPermissions.requestPermission(
                        activity,
                        permissions
                    ) { granted, grantedList, deniedList ->

                        if (!granted) {
                            // Any partial refusal marks the whole feature as denied.
                            setFunctionPermissionDeniedState(functionName, true)
                            if (toastMsg.isNotEmpty()) {
                                ToastUtils.showToast(toastMsg)
                            }
                        }

                        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                            // Logs "get" or "denied" based on the actual READ_PHONE_STATE state
                            // after the prompt, not on the overall granted flag.
                            PermissionLogger.logPermission(
                                if (UtilsPermissions.hasPermission(
                                        activity,
                                        Manifest.permission.READ_PHONE_STATE
                                    )
                                ) "get"
                                else "denied",
                                UtilsEnv.getIMEI(activity),
                                functionName
                            )
                        }
                        // The global listener runs before the caller's block, with the same
                        // arguments.
                        mPermissionListener.invoke(granted, grantedList, deniedList)
                        block.invoke(granted, grantedList, deniedList)

                        //如果用户同意了隐私政策，则通知策略配置
                        if (UtilsPermissions.hasUserAgreePolicy()) {
                            // Runs after every completed request while the policy is agreed, not
                            // just the first time.
                            ObjectLookup.get(PolicyConfig::class.java).onPolicyAgreed()
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun showPermissionDialog(
        activity: AppCompatActivity,
        policyContent: SpannableString,
        permissionContent: SpannableString,
        block: (agree: Boolean) -> Unit
    ) {
        // Returns without showing anything or calling block.
        if (isPermissionDialogShowing) {
            return
        }

        // A user who has not yet agreed to the privacy policy sees the policy dialog instead of
        // the permission explanation. Either way, agree or disagree is passed to block.
        if (UtilsPermissions.hasUserAgreePolicy()) {
            //已经同意隐私政策，弹框权限说明
            PermissionDialog(
                activity,
                permissionContent,
                object : PermissionDialog.Callback {
                    override fun onDisagree() {
                        isPermissionDialogShowing = false
                        block.invoke(false)
                    }

                    override fun onAgree() {
                        isPermissionDialogShowing = false
                        block.invoke(true)
                    }
                })
                .show(true, false)
        } else {
            //未同意过隐私政策，弹框隐私政策
            PolicyDialog(
                activity,
                policyContent,
                object : PolicyDialog.Callback {
                    override fun onDisagree() {
                        isPermissionDialogShowing = false
                        block.invoke(false)
                    }

                    override fun onAgree() {
                        isPermissionDialogShowing = false
                        block.invoke(true)
                    }

                })
                .show(true, false)
        }

        // Set after show() returns. The callbacks above clear it when the user answers.
        isPermissionDialogShowing = true
    }
}
