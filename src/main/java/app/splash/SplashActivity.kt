/*
 * Runs a launch screen that leads the user through a policy dialog, then a runtime permission
 * request, then a splash ad, and finally hands off to navigateToMain. onCreate registers for
 * mediation callbacks, requests the ad once SplashManager is ready, and starts checkPolicy.
 * Agreeing leads to requestPermissions, whose result passes through onPermissionResult into
 * onPermissionsChecked. The requestingPermission and policyShowing flags hold the ad back while
 * either step is open. The splash ends through completeSplash, either when the timer started with
 * the ad expires or when the ad closes, and the resumed flag defers that until the screen is in
 * the foreground.
 */
package app.splash

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.TextUtils
import android.view.ViewGroup
import app.permission.PermissionLogger
import cm.lib.CMLibFactory
import cm.lib.core.`in`.ICMTimer
import cm.lib.core.`in`.ICMWakeMgr
import cm.lib.tool.CMBaseActivity
import cm.lib.utils.UtilsEnv
import cm.lib.utils.UtilsLog
import cm.lib.utils.UtilsMMkv
import cm.lib.utils.UtilsPermissions
import cm.lib.utils.getMediationMgr
import cm.logic.tool.PermissionDialog
import cm.logic.tool.PolicyDialog
import cm.logic.utils.UtilsPermission
import cm.tt.cmmediationchina.core.`in`.IMediationConfig
import cm.tt.cmmediationchina.core.`in`.IMediationMgr
import cm.tt.cmmediationchina.core.`in`.IMediationMgrListener
import cm.logic.ModuleFactory
import app.core.module.config.base.PolicyConfig
import app.core.module.splash.base.SplashListener
import app.core.module.splash.base.SplashManager
import app.core.module.stats.StatsRecorder
import app.common.lookup.ObjectLookup

abstract class SplashActivity() : CMBaseActivity(), IMediationMgrListener{
    /**
     * These helpers take the activity explicitly; because they sit in the companion, they can
     * still reach its private members such as completeSplash, requestAd and incrementPolicyCount.
     */
    companion object {
        const val KEY_FROM: String = "from";
        /**
         * Keys of MMKV counters that survive restarts and record how often the permission prompt
         * and the policy dialog were shown; they are compared with limits from PolicyConfig.
         */
        const val SPLASH_PERMISSION_COUNT: String = "cmlogic_splash_permission_count";
        const val SPLASH_POLICY_COUNT: String = "cmlogic_splash_policy_count";

        /**
         * The elapsed time is ignored; expiry always stops the timer and moves on to the main
         * screen.
         */
        fun onTimerFinished(activity: SplashActivity, time:Long){
            activity.completeSplash();
        }

        fun onSplashReady(activity: SplashActivity){
            activity.requestAd();
        }

        fun showSplashAd(activity: SplashActivity){
            // adShown keeps the result of showAdView, so a failed show leaves showAdWhenReady free
            // to try again when a later load arrives; requestAd then asks for another ad, subject
            // to isAdRequestAllowed.
            activity.adShown = activity.mediationMgr.showAdView(activity.getAdKey(),activity.getAdContainer());
            activity.requestAd();
        }

        /**权限回调
         */
        fun onPermissionResult(activity: SplashActivity, ok:Boolean, grantedList: List<String>, deniedList: List<String>){
            // The log entry reflects only whether READ_PHONE_STATE is held now, regardless of ok
            // for the whole list; ok is passed on unchanged.
            if(UtilsPermissions.hasPermission(activity,Manifest.permission.READ_PHONE_STATE)){
                PermissionLogger.logPermission("get",UtilsEnv.getIMEI(activity),"splash")
            }else{
                PermissionLogger.logPermission("denied",UtilsEnv.getIMEI(activity),"splash")
            }
            activity.onPermissionsChecked(ok);
        }

        fun showPolicyDialog(activity: SplashActivity){
            // The flag is set before the dialog appears, so showAdWhenReady and onAdFailed wait.
            // The count grows on every display, whatever the user then chooses.
            activity.policyShowing = true;
            activity.incrementPolicyCount();
            PolicyDialog(activity,activity.getPolicyText(),object : PolicyDialog.Callback{
                override fun onDisagree() {
                    activity.policyShowing = false;
                    val conf  = ObjectLookup.get(PolicyConfig::class.java);
                    // The config decides between closing the screen and letting the subclass carry
                    // on without agreement.
                    if (conf.shouldFinishOnPolicyReject()){
                        activity.finish();
                    }else{
                        activity.onPolicyRejected();
                    }
                }

                override fun onAgree() {
                    // Permissions are requested here before the subclass's onPolicyAccepted runs,
                    // the reverse of the order checkPolicy uses for an earlier agreement.
                    activity.policyShowing = false;
                    activity.requestPermissions();
                    activity.onPolicyAccepted();
                }

            }).show(true,false);
        }

    }
    /**
     * This is true while the activity is in the foreground. onAdFinished also sets it when the ad
     * ends off screen, so the next onResume completes the splash.
     */
    var resumed = false;

    var adShown:Boolean = false;
    /**
     * Once an impression is seen, later failures for the splash key no longer end the splash.
     */
    var adImpressed:Boolean = false;
    var policyShowing:Boolean = false;
    /**
     * Guards startTimer so the countdown starts at most once per activity.
     */
    var timerStarted:Boolean = false;

    var timer:ICMTimer = CMLibFactory.getInstance().createInstance(ICMTimer::class.java);
    var mediationMgr:IMediationMgr = getMediationMgr();
    var launchType:String = "";
    var scene:String = "";
    /**
     * When false, onCreate skips checkPolicy, and with it the policy dialog and the permission
     * request it leads to.
     */
    var policyCheckEnabled:Boolean = true;
    /**
     * Kept as a single instance so that showAdWhenReady can remove a pending post before posting
     * it again.
     */
    val showAdRunnable:Runnable = Runnable {  -> SplashActivity.showSplashAd(this) };
    private fun incrementPermissionCount(){
        // Each call adds one to the stored count, so the limits apply across launches, not just
        // within one.
        UtilsMMkv.putInt(SplashActivity.SPLASH_PERMISSION_COUNT, UtilsMMkv.getInt(SplashActivity.SPLASH_PERMISSION_COUNT) + 1);
    }

    private fun incrementPolicyCount(){
        UtilsMMkv.putInt(SplashActivity.SPLASH_POLICY_COUNT, UtilsMMkv.getInt(SplashActivity.SPLASH_POLICY_COUNT) + 1);
    }

    private fun getPermissionCount():Int {
        return UtilsMMkv.getInt(SplashActivity.SPLASH_PERMISSION_COUNT);
    }

    private fun getPolicyCount():Int {
        return UtilsMMkv.getInt(SplashActivity.SPLASH_POLICY_COUNT);
    }

    /**
     * onDisagree() closes the splash. onAgree() asks again when a rationale may be shown,
     * otherwise opens this app's system settings page.
     */
    class PermissionCallback(val canRequest:Boolean, val activity: SplashActivity):PermissionDialog.Callback{
        override fun onDisagree() {
            activity.finish();
        }

        override fun onAgree() {
            if(canRequest) {
                activity.requestPermissions();
            }else {
                val appDetail = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Without a rationale the user is sent to this app's details page in system
                // settings to grant the permissions by hand.
                appDetail.setData(Uri.parse("package:" + activity.packageName));
                activity.startActivity(appDetail);
            }
        }

    }

    open fun getAdKey(): String {
        // Mediation callbacks are matched against this key, so only events for this ad drive the
        // screen.
        return "splash_ad";
    }

    open fun getAdPosition():String {
        return "splash";
    }

    abstract fun getAdContainer() : ViewGroup?;

    abstract fun getPolicyText():SpannableString;

    abstract fun getPermissionDialogText(): SpannableString;

    abstract fun getPermissionList(): MutableList<String>;

    abstract fun startSplash();
    abstract fun onPolicyAccepted();

    abstract fun onPolicyRejected();

    abstract fun navigateToMain();

    private fun completeSplash(){
        // The timer is stopped first so that its expiry cannot navigate again after this call.
        timer.stop();
        navigateToMain();
    }

    private fun onAdFinished(){
        // complete now while in the foreground, otherwise on the next resume
        if(resumed){
            completeSplash();
        }else{
            // Example: the ad closes while another screen covers the splash, so resumed is false.
            // It becomes true here, and the next onResume calls back with resumed true and
            // completes the splash.
            resumed = true;
        }
    }

    override fun finish() {
        super.finish();
        // Stopping the timer and removing the listener keep timer expiry and ad callbacks from
        // acting on a finished activity.
        timer.stop();
        mediationMgr.removeListener(this);
    }

    open fun onPermissionsDenied(permissions:MutableList<String>?){
        showPermissionDialog(false);
    }

    open fun onPermissionsRationale(permissions:MutableList<String>?) {
        showPermissionDialog(true);
    }

    /**
     * Ends the permission step. If anything is missing, it offers a dialog that re-requests when a
     * rationale may be shown and otherwise points to settings. It runs on both the prompted and
     * the skipped paths, so markPermissionChecked and record(6) happen each time.
     */
    open fun onPermissionsChecked(ok: Boolean) {
        requestingPermission = false;
        if (ok) {
            skipPermissions();
        } else {
            val permissions = UtilsPermissions.getLackedPermissions(this, getPermissionList());
            if (UtilsPermissions.canShowRationaleDialog(this, permissions)) {
                onPermissionsRationale(permissions);
            }else {
                onPermissionsDenied(permissions);
            }
        }
        ModuleFactory.getInstance().createInstance(PolicyConfig::class.java).markPermissionChecked();
        ModuleFactory.getInstance().createInstance(StatsRecorder::class.java).record(6);
    }

    open fun showPermissionDialog(canRequest:Boolean) {
        PermissionDialog(this, getPermissionDialogText(), PermissionCallback(canRequest, this)).show(true, false);
    }

    open fun skipPermissions(){
        requestingPermission = false;
    }

    /**
     * Starts true, so no ad is shown and ad failures are ignored until the permission step has
     * resolved.
     */
    var requestingPermission:Boolean = true;
    /**
     * Example: with a limit of 2 and a stored count of 2, the system prompt is skipped and the
     * result is whether all permissions are already held; a limit of 0 means no cap. Otherwise the
     * count is raised before prompting.
     */
    open fun requestPermissions(){
        val policyConfig: PolicyConfig = ModuleFactory.getInstance().createInstance(PolicyConfig::class.java);
        if (!policyConfig.isPermissionRequestEnabled()) {
            requestingPermission = false;
            this.onPermissionsChecked(UtilsPermission.hasAllPermission(getPermissionList()));
        }else {
            val limit = policyConfig.getPermissionRequestLimit();
            if (limit != 0 && getPermissionCount() >= limit) {
                requestingPermission = false;
                this.onPermissionsChecked(UtilsPermission.hasAllPermission(getPermissionList()));
            }else{
                requestingPermission = true;
                if (getPermissionList().contains(Manifest.permission.READ_PHONE_STATE)) {
                    // This is logged only when the list includes READ_PHONE_STATE, with an empty
                    // IMEI.
                    PermissionLogger.logPermission("request","","splash")
                }
                incrementPermissionCount();
                UtilsPermissions.requestPermission(this, this.getPermissionList()) { ok, grantedList, deniedList ->
                    onPermissionResult(this, ok, grantedList, deniedList)
                };
            }
        }
    }

    override fun onBackPressed() {
        //not acceptable
    }

    override fun onAdClicked(config: IMediationConfig, extra: Any?) {

    }

    override fun onAdClosed(config: IMediationConfig, extra: Any?) {
        if (TextUtils.equals(config.getAdKey(), getAdKey())) {
            onAdFinished();
        }
    }

    override fun onAdComplete(config: IMediationConfig, extra: Any?) {

    }

    override fun onAdFailed(config: IMediationConfig, code: Int, extra: Any?) {
        // A failure ends the splash only if no impression happened and no policy or permission
        // dialog is open; otherwise it is ignored.
        if (TextUtils.equals(getAdKey(), config.getAdKey()) && !adImpressed && !requestingPermission && !policyShowing) {
            this.onAdFinished();
        }
    }

    override fun onAdImpression(config: IMediationConfig, extra: Any?) {
        if (TextUtils.equals(getAdKey(), config.getAdKey())) {
            this.adImpressed = true;
            // After an impression the countdown no longer ends the splash; onAdClosed does.
            this.timer.stop();
        }
    }

    override fun onAdLoaded(config: IMediationConfig, extra: Any?) {
        if (TextUtils.equals(getAdKey(), config.getAdKey())) {
            showAdWhenReady();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        UtilsLog.log("splash", "create", null);
        UtilsLog.aliveLog("splash", null);
        // A missing launch type defaults to "icon", and the scene is passed to aliveStart only
        // when present.
        launchType = intent.getStringExtra("intent_extra_type") ?: "";
        scene = intent.getStringExtra("intent_extra_scene") ?: "";
        if (TextUtils.isEmpty(launchType)) {
            launchType = "icon";
        }
        if (!TextUtils.isEmpty(scene)) {
            UtilsLog.aliveStart(launchType, scene);
        }else {
            UtilsLog.aliveStart(launchType);
        }
        UtilsPermission.isPermissionDialogShowing = false;

        // The listener is registered before any ad request, so load and failure callbacks for that
        // request reach this activity.
        mediationMgr.addListener(this, this);
        CMLibFactory.getInstance().createInstance(ICMWakeMgr::class.java).setWakeType("icon", "");
        val splashManager: SplashManager = ModuleFactory.getInstance().createInstance(SplashManager::class.java);
        // While SplashManager is not ready, the ad request and startSplash wait for its onReady
        // callback.
        if (!splashManager.isReady()) {
            splashManager.addListener(this, object : SplashListener {
                override fun onReady() {
                    SplashActivity.onSplashReady(this@SplashActivity);
                    startSplash();
                }

            });
        } else {
            requestAd();
            startSplash();
        }
        // The policy check runs while the ad loads; showAdWhenReady holds the ad back through
        // policyShowing and requestingPermission.
        if (this.policyCheckEnabled) {
            checkPolicy();
        }
    }

    override fun onPause() {
        super.onPause();
        resumed = false;
    }

    override fun onResume() {
        super.onResume();
        if (resumed) {
            this.onAdFinished();
        }
        resumed = true;
    }

    open fun checkPolicy() {
        // Example: with no prior agreement, a dialog limit of 3 and 3 past displays,
        // onPolicyRejected runs without showing the dialog; a limit of 0 means no cap.
        if (UtilsPermissions.hasUserAgreePolicy()) {
            //already agreed policy
            this.onPolicyAccepted();
            requestPermissions();
            return
        }
        val limit = ModuleFactory.getInstance().createInstance(PolicyConfig::class.java).getPolicyDialogLimit();
        if (limit != 0 && this.getPolicyCount() >= limit) {
            onPolicyRejected();
            return;
        }
        // Posting defers the dialog until the decor view runs its queue, after onCreate has
        // returned.
        window.decorView.post {
            SplashActivity.showPolicyDialog(this@SplashActivity);
        }
    }

    private fun requestAd() {
        if (!isAdRequestAllowed()) {
            return;
        }
        mediationMgr.requestAdAsync(this.getAdKey(), this.getAdPosition());
    }

    private fun startTimer() {
        if (this.timerStarted) {
            return;
        }
        this.timerStarted = true;
        // Counts getTimeMS() milliseconds, 2000 by default; at the end onTimerFinished completes
        // the splash, unless an impression has already stopped the timer.
        this.timer.start(this.getTimeMS(), 0) { time -> onTimerFinished(this, time) };
    }

    open fun getTimeMS(): Long {
        return 2000;
    }

    open fun isAdRequestAllowed():Boolean {
        return true;
    }

    open fun isAdDisplayAllowed():Boolean {
        return true;
    }

    open fun showAdWhenReady() {
        //单次启动单次显示
        if (adShown || requestingPermission || policyShowing) {
            return;
        }
        if (!isAdDisplayAllowed()) {
            return;
        }
        // The countdown begins only when an ad is about to be shown.
        startTimer(); //启动计时器
        val decorView = window.decorView;
        // Removing any pending post first leaves at most one showAdRunnable queued.
        decorView.removeCallbacks(showAdRunnable);
        decorView.post(showAdRunnable);
    }
}
