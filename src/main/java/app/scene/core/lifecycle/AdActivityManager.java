/*
 * Tracks ad and alert activities through the application's activity lifecycle callbacks and
 * decides what follows when one of them closes. onActivityCreated classifies each new activity,
 * stamps qualifying ones with an ad key and creation time in their own intent, and adds them to
 * the shared activities list. onActivityPaused (only when finishing) and onActivityDestroyed both
 * route into handleActivityClosed, where an intent flag lets only the first call pick an action.
 * The skipClose flag, set by ad clicks or cleanAdCache, suppresses that action for one alert
 * close. Nothing here runs until register has been called with the Application.
 */
package app.scene.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import cm.lib.alive.AlivePixelActivity;
import cm.scene2.core.alert.IAlertMgr;
import cm.scene2.core.config.ISceneItem;
import cm.scene2.core.scene.ISceneMgr;
import cm.scene2.core.store.ISceneDataStore;
import cm.scene2.ui.base.CMAlertBaseActivity;
import cm.scene2.utils.SceneLog;
import cm.scene2.utils.UtilsScreen;
import cm.scene2.utils.UtilsWindow;
import cm.tt.cmmediationchina.CMMediationFactory;
import cm.tt.cmmediationchina.core.im.SimpleMediationMgrListener;
import cm.tt.cmmediationchina.core.in.IMediationConfig;
import cm.tt.cmmediationchina.core.in.IMediationMgr;
import cm.tt.cmmediationchina.view.BaiduInterstitialActivity;
import cm.tt.cmmediationchina.view.CMSplashAdActivity;
import cm.tt.cmmediationchina.view.GdtInterstitialActivity;
import cm.tt.cmmediationchina.view.KsInterstitialActivity;
import cm.tt.cmmediationchina.view.NativeInterstitialAdActivity;
import cm.tt.cmmediationchina.view.TTNativeVerticalVideoActivity;

import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.MobRewardVideoActivity;
import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.kwad.sdk.api.core.fragment.KsFragmentActivity;
import com.kwad.sdk.api.proxy.BaseProxyActivity;
import com.qq.e.ads.ADActivity;

import app.common.lookup.ObjectLookup;
import app.scene.ui.alert.PlainAlertActivity;
import app.scene.ui.alert.TimedAlertActivity;
import app.scene.ui.alert.BaseViewAdActivity;
import app.scene.ui.util.PageAdLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 相关的广告页面派发控制
 */
public class AdActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Eagerly created singleton, and the same object getInstance returns.
     */
    public static final AdActivityManager instance = new AdActivityManager();
    /**
     * Tracked pages in creation order, held by strong reference until handleActivityClosed removes
     * them, finishPageAdActivities or finishSceneAdActivities drops them, or closeAdActivities
     * clears the list.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * When true, the next close of a view-ad or alert page that is not page_ad_active resolves to
     * no action and clears the flag.
     */
    public boolean skipClose = false;
    public static AdActivityManager getInstance() {
        return instance;
    }

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped for every activity
     * except AlivePixelActivity and BaseViewAdActivity subclasses, so it counts currently started
     * activities outside those two.
     */
    public int startedCount;
    private static final String KEY_CREATE_TIME = "cm_create_time_key";
    private static final String KEY_AD_KEY = "cm_ad_key";

    /**
     * Reflects whether the most recently created activity was classified as an ad page;
     * isAdPageActivity reads it before it is updated, so an AppActivity is tracked only when the
     * activity created just before it was an ad page.
     */
    public boolean hasAdActivity = false;

    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);

        // The process stops when its last activity stops; a stop caused by locking or turning off
        // the screen leaves tracked pages alone, while any other stop finishes all of them.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    if (!UtilsScreen.isLocked(app) && UtilsScreen.isScreenOn(app)) {
                        closeAdActivities();
                    }
                }
            }
        });

        // A click on a page_ad_active(_lock), page_ad_scene or any view_ad_* key drops the cached
        // alert so it is not shown after the click; only the page_ad_active keys also record the
        // click time as the "page_ad" scene time.
        ObjectLookup.getMediationMgr().addListener(new SimpleMediationMgrListener() {
            @Override
            public void onAdClicked(@NonNull IMediationConfig config, @Nullable Object adObject) {
                if (isPageAdActiveKey(config.getAdKey()) || isPageAdSceneKey(config.getAdKey()) || isViewAdKey(config.getAdKey())) {
                    ObjectLookup.get(IAlertMgr.class).cleanCache();
                }
                // 记录page_ad的场景时间
                if (isPageAdActiveKey(config.getAdKey())) {
                    ObjectLookup.get(ISceneDataStore.class).setSceneTime("page_ad", System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 点击广告时标记下次关闭不触发弹窗，两秒后重置状态。
     */
    public void markSkipNextClose() {
        skipClose = true;
        // The reset runs after 2000 ms even if a close already consumed the flag. A later click
        // drops the pending reset, so the 2000 ms count from the latest click.
        skipCloseHandler.removeCallbacks(skipCloseReset);
        skipCloseHandler.postDelayed(skipCloseReset, 2000);
    }

    /**
     * Runs the reset on the main thread; skipCloseReset is kept in a field so removeCallbacks can
     * match the very instance posted earlier.
     */
    private final Handler skipCloseHandler = new Handler(Looper.getMainLooper());
    private final Runnable skipCloseReset = this::resetSkipClose;

    /**
     * Returns 0 when the extra was never written, which makes the age computed in
     * resolveDestroyAction equal the current epoch millis, far above 1500.
     */
    private long getCreateTime(Activity activity) {
        return activity.getIntent().getLongExtra(KEY_CREATE_TIME, 0);
    }

    /**
     * 清空缓存的弹窗，并标记下次关闭不触发弹窗
     */
    public void cleanAdCache() {
        // Unlike markSkipNextClose there is no timed reset here: the flag stays set until a close
        // consumes it.
        skipClose = true;
        ObjectLookup.get(IAlertMgr.class).cleanCache();
    }

    /**
     * 按数量关闭page_ad_active类型的广告页面
     * @param max -1 不处理；0 直接关闭；
     *            否则非弹窗页面的数量大于等于max 时关闭
     * */
    public void closeAdsByCount(int max) {
        // 如果是-1 则不处理
        if (max == -1) {
            return;
        }
        // 如果是0 直接关闭
        if (max == 0) {
            finishPageAdActivities();
            return;
        }
        try {
            // Counts tracked pages that are neither view-ad nor alert pages, which includes
            // page_ad_scene pages even though only page_ad_active ones get finished. Example: max
            // 2 with one interstitial and one alert tracked gives count 1, nothing closes; two
            // interstitials give 2 ≥ 2 and the page_ad_active ones finish. Any other negative max,
            // such as -3, always passes the check.
            int count = 0;
            // 如果小于 max 则不处理
            for (Activity activity : activities) {
                if (!(activity instanceof BaseViewAdActivity)) {
                    if (!(activity instanceof CMAlertBaseActivity)) {
                        count++;
                    }
                }
            }
            if (count >= max) {
                finishPageAdActivities();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 重置跳过关闭的标记
     */
    private void resetSkipClose() {
        skipClose = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // AppActivity gets the window setup and keep-screen-on flag whether or not it is then
        // tracked.
        if (activity instanceof AppActivity) {
            UtilsWindow.setWindow(activity);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isAdPageActivity(activity)) {
            // Stays "" for view-ad, alert and AppActivity pages, so only SDK interstitial pages
            // carry the mediation manager's current page-ad key; "" matches none of the later key
            // checks.
            String adKey = "";
            if (isAdInterstitialActivity(activity)) {
                if (isCurrentPageAdActive()) {
                    adKey = ObjectLookup.getMediationMgr().getCurrentPageAdKey();
                }
            }
            hasAdActivity = true;
            // The extras are written into the activity's own intent so resolveDestroyAction and
            // the finish helpers can read them back later through getIntent().
            Intent it = activity.getIntent();
            // 添加key
            it.putExtra(KEY_AD_KEY, adKey);
            // 添加创建时间
            it.putExtra(KEY_CREATE_TIME, System.currentTimeMillis());
            ISceneItem sceneItem = ObjectLookup.get(IAlertMgr.class).getPageAdSceneItem();
            // page_ad_active 类型的页面广告需要更新场景数据
            if (isPageAdActiveKey(adKey)) {
                if (sceneItem != null) {
                    ObjectLookup.get(ISceneMgr.class).updateData(sceneItem);
                }
            }
            activities.add(activity);
        } else {
            // Any untracked creation clears the flag, so an AppActivity created after it is no
            // longer accepted.
            hasAdActivity = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compares the exact class, so subclasses of AlivePixelActivity are still counted, whereas
        // BaseViewAdActivity is excluded with instanceof.
        if (activity.getClass() != AlivePixelActivity.class) {
            // 排除弹窗页面
            if (!(activity instanceof BaseViewAdActivity)) {
                startedCount++;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Handling on pause lets the follow-up start while the page is leaving; the intent flag
        // then turns the action in the later onActivityDestroyed call into a no-op, while the list
        // removal still runs. Activities destroyed without finishing are handled only on destroy.
        if (activity.isFinishing()) {
            handleActivityClosed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getClass() != AlivePixelActivity.class) {
            // 排除弹窗页面
            if (!(activity instanceof BaseViewAdActivity)) {
                startedCount--;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handleActivityClosed(activity);
    }


    /**
     * View-ad and alert pages are always accepted; SDK pages only while the current page-ad key is
     * a page-ad key.
     */
    private boolean isAdPageActivity(Activity value) {
        if (value instanceof BaseViewAdActivity) {
            return true;
        }

        if (value instanceof CMAlertBaseActivity) {
            return true;
        }
        // 广告SDK页面，且当前页面广告是page_ad类型
        if (isAdInterstitialActivity(value) && isCurrentPageAdActive()) {
            return true;
        }
        if (hasAdActivity) {
            if (value instanceof AppActivity) {
                return true;
            }
        }
        return false;
    }

    // 是否是广告界面
    private boolean isAdInterstitialActivity(Activity value) {
        if (value instanceof BaiduInterstitialActivity) {
            return true;
        }
        if (value instanceof NativeInterstitialAdActivity) {
            return true;
        }
        if (value instanceof CMSplashAdActivity) {
            return true;
        }
        if (value instanceof GdtInterstitialActivity) {
            return true;
        }
        if (value instanceof KsInterstitialActivity) {
            return true;
        }
        if (value instanceof TTNativeVerticalVideoActivity) {
            return true;
        }
        if (value instanceof MobRewardVideoActivity) {
            return true;
        }
        if (value instanceof GenerateProxyActivity) {
            return true;
        }
        if (value instanceof BaseProxyActivity) {
            return true;
        }

        if (value instanceof KsFragmentActivity) {
            return true;
        }

        if (value instanceof ADActivity) {
            return true;
        }
        return false;
    }

    private boolean isCurrentPageAdActive() {
        // A null or empty key is false; only page_ad_active, page_ad_active_lock and page_ad_scene
        // count as an active page ad.
        String key = CMMediationFactory.getInstance().createInstance(IMediationMgr.class).getCurrentPageAdKey();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (isPageAdActiveKey(key) || isPageAdSceneKey(key)) {
            return true;
        }
        return false;
    }

    private boolean isPageAdActiveKey(String key) {
        // TextUtils.equals accepts null, so a missing intent extra simply matches nothing.
        return TextUtils.equals(key, "page_ad_active") || TextUtils.equals(key, "page_ad_active_lock");
    }

    private boolean isPageAdSceneKey(String key) {
        return TextUtils.equals(key, "page_ad_scene");
    }

    private boolean isViewAdKey(String key) {
        if (key == null) {
            return false;
        }
        if (key.equals("view_ad_alert")) {
            return true;
        }
        // 充电
        if (key.equals("view_ad_charge")) {
            return true;
        }
        // 充电2
        if (key.equals("view_ad_charge2")) {
            return true;
        }
        // 锁屏
        if (key.equals("view_ad_lock")) {
            return true;
        }
        if (key.equals("view_ad_page")) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for no action, 1 to finish page_ad_scene pages and launch the scene page ad, 2 to
     * show the cached alert, 3 for both. page_ad_active pages are checked before skipClose, so
     * they always get 2 and leave the flag set; other untracked types return 0 without consuming
     * it. Example: a TimedAlertActivity closed 1200 ms after creation gives 0, after 2000 ms gives
     * 2.
     */
    private int resolveDestroyAction(Activity activity) {
        Intent intent = activity.getIntent();

        // 防止销毁的重复调用 存入退出的标记位
        if (intent.getBooleanExtra("cm_has_trigger_destroy", false)) {
            return 0;
        } else {
            intent.putExtra("cm_has_trigger_destroy", true);
        }

        if (hasPageAdActiveKey(activity)) {
            return 2;
        }

        // 其他类型
        if (!(activity instanceof BaseViewAdActivity) && !(activity instanceof CMAlertBaseActivity)) {
            return 0;
        }

        // 点击动作发出,不触发提示栏
        if (skipClose) {
            skipClose = false;
            return 0;
        }

        if (activity instanceof PlainAlertActivity) {
            return 1;
        }

        if (activity instanceof TimedAlertActivity) {
            // 创建超过1.5s才展示缓存的弹窗
            if (System.currentTimeMillis() - getCreateTime(activity) > 1500) {
                return 2;
            }
            return 0;
        }

        return 3;
    }

    private boolean hasPageAdActiveKey(Activity activity) {
        String key = activity.getIntent().getStringExtra(KEY_AD_KEY);
        return isPageAdActiveKey(key);
    }

    /**
     * removeActivity runs for every outcome, including 0 and repeated calls, so a closed page
     * always leaves the list.
     */
    private void handleActivityClosed(Activity activity) {
        switch (resolveDestroyAction(activity)) {
            case 1:
                // 关闭page_ad_scene页面并展示场景页面广告
                finishSceneAdActivities();
                SceneLog.alertAdShow(activity.getIntent().getStringExtra(BaseViewAdActivity.SCENE_KEY), "");
                // The page ad is launched using the closing activity as its context.
                PageAdLauncher.showPageAd(activity, "page_ad_scene", "scene");
                break;
            case 2:
                // 直接展示缓存的弹窗
                ObjectLookup.get(IAlertMgr.class).showCacheAlert();
                break;
            case 3:
                // 同1，并展示缓存的弹窗
                finishSceneAdActivities();
                SceneLog.alertAdShow(activity.getIntent().getStringExtra(BaseViewAdActivity.SCENE_KEY), "");
                PageAdLauncher.showPageAd(activity, "page_ad_scene", "scene");
                ObjectLookup.get(IAlertMgr.class).showCacheAlert();
                break;
        }
        removeActivity(activity);
    }

    /**
     * Removes through the iterator so the list can shrink while being walked; the per-item catch
     * keeps the loop going when one finish throws. Each finished page later reaches
     * handleActivityClosed, resolves to 2 because of its page_ad_active key, and its list removal
     * finds nothing.
     */
    private void finishPageAdActivities() {
        try {
            for (Iterator<Activity> i = activities.iterator(); i.hasNext(); ) {
                try {
                    Activity activity = i.next();
                    if (activity instanceof BaseViewAdActivity) {
                        continue;
                    }
                    if (activity instanceof CMAlertBaseActivity) {
                        continue;
                    }
                    if (isPageAdActiveKey(activity.getIntent().getStringExtra(KEY_AD_KEY))) {
                        activity.finish();
                        i.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finishes every tracked page, alerts included, then empties the list; their later pause and
     * destroy callbacks still run handleActivityClosed but their removal is a no-op.
     */
    private void closeAdActivities() {
        try {
            for (Activity activity : activities) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activities.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Same walk as finishPageAdActivities but matching the page_ad_scene key.
     */
    private void finishSceneAdActivities() {
        try {
            for (Iterator<Activity> i = activities.iterator(); i.hasNext(); ) {
                try {
                    Activity activity = i.next();
                    if (activity instanceof BaseViewAdActivity) {
                        continue;
                    }
                    if (activity instanceof CMAlertBaseActivity) {
                        continue;
                    }
                    if (isPageAdSceneKey(activity.getIntent().getStringExtra(KEY_AD_KEY))) {
                        activity.finish();
                        i.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    private void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
