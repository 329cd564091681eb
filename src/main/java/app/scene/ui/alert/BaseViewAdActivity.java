/*
 * Base for alert-style pages that show a view ad inside a container supplied by the subclass.
 * onCreate sets up the window and layout, reads the scene and page extras, releases any earlier ad
 * for the scene's view-ad key, then either shows an already loaded ad at once or registers a
 * listener that shows it when it loads and then removes itself. A click on this scene's ad calls
 * AdActivityManager.markSkipNextClose so the close that follows triggers no further page.
 * Subclasses provide the layout, the container and init; findView and onShowViewAdComplete are
 * optional hooks.
 */
package app.scene.ui.alert;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

import cm.lib.utils.UtilsSize;
import cm.scene2.core.config.ISceneItem;
import cm.scene2.utils.AdShowLog;
import cm.scene2.utils.SceneLog;
import cm.scene2.utils.UtilsNotification;
import cm.scene2.utils.UtilsScene;
import cm.scene2.utils.UtilsWindow;
import cm.tt.cmmediationchina.CMMediationFactory;
import cm.tt.cmmediationchina.core.im.SimpleMediationMgrListener;
import cm.tt.cmmediationchina.core.in.IMediationConfig;
import cm.tt.cmmediationchina.core.in.IMediationMgr;
import cm.tt.cmmediationchina.core.in.IMediationMgrListener;

import app.scene.core.lifecycle.AdActivityManager;

import java.io.Serializable;

public abstract class BaseViewAdActivity extends AppCompatActivity {

    public static final String SCENE_KEY = "scene_key";
    public static final String EXTRA_SCENE_ITEM = "scene_item";

    public static final String PAGE_KEY = "page_key";

    /**
     * Checked after init in onCreate and again in onBackPressed, so a subclass can clear it in
     * init to skip the show, back and close logging.
     */
    public boolean mNeedAlertLog = true;

    public IMediationMgr mIMediationMgr;
    public IMediationMgrListener mListener;
    public String mScene;
    public String mPageName;
    public boolean mIsAdLoaded;

    public abstract void init(String pageName);

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract ViewGroup getAdContainer();

    public void onShowViewAdComplete() {

    }

    public void findView() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        UtilsWindow.setWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        UtilsNotification.clearNotification(this);

        findView();

        mScene = getIntent().getStringExtra(SCENE_KEY);
        mPageName = getIntent().getStringExtra(PAGE_KEY);
        mIMediationMgr = CMMediationFactory.getInstance().createInstance(IMediationMgr.class);
        mIMediationMgr.releaseAd(UtilsScene.getViewAdKey(mScene));
        // Registered with the activity as first argument and separate from mListener;
        // unregisterAdListener does not remove this one.
        mIMediationMgr.addListener(this, new SimpleMediationMgrListener() {
            @Override
            public void onAdClicked(@NonNull @NotNull IMediationConfig config, @Nullable @org.jetbrains.annotations.Nullable Object adObject) {
                if (TextUtils.equals(config.getAdKey(), UtilsScene.getViewAdKey(mScene))) {
                    AdActivityManager.getInstance().markSkipNextClose();
                }
            }
        });
        // getAdContainer is first called after init, so the container must exist once init
        // returns.
        mIsAdLoaded = mIMediationMgr.isAdLoaded(UtilsScene.getViewAdKey(mScene));
        init(mPageName);

        if (mNeedAlertLog) {
            String adKey = UtilsScene.getViewAdKey(mScene);
            if (TextUtils.equals(adKey, "view_ad_alert") || TextUtils.equals(adKey, "view_ad_charge")) {
                AdShowLog.shouldShow(adKey);
            }
            SceneLog.alertShow(mScene, mIsAdLoaded);
        }

        if (mIsAdLoaded) {
            boolean isOk = mIMediationMgr.showAdView(UtilsScene.getViewAdKey(mScene), getAdContainer());
            setKsAdUI(isOk, getAdContainer());
            onShowViewAdComplete();
            return;
        }
        // Tips scenes with no loaded ad do not request one, leaving the container empty.
        if (UtilsScene.isTipsScene(mScene)) {
            return;
        }

        mListener = new SimpleMediationMgrListener() {
            @Override
            public void onAdLoaded(IMediationConfig config, Object arg) {
                if (config.getAdKey().equals(UtilsScene.getViewAdKey(mScene))) {
                    boolean isOk = mIMediationMgr.showAdView(UtilsScene.getViewAdKey(mScene), getAdContainer());
                    setKsAdUI(isOk, getAdContainer());
                    onShowViewAdComplete();
                    // Removes itself after the first matching load, so a later load for the same
                    // key is not shown again.
                    unregisterAdListener();
                }
            }
        };
        mIMediationMgr.addListener(mListener);
        UtilsScene.requestSceneViewAd(mScene);
    }

    /**
     * Acts only when the show succeeded and isSetKsAdUi allows it, and only if the first child's
     * class name contains "kwad": adds 16 dp padding on all sides and 16 dp left and right
     * margins. The cast needs RelativeLayout params; an empty container or other params end in the
     * ignored exception.
     */
    public void setKsAdUI(boolean isShowSuccess, ViewGroup adContainer) {
        // 快手广告（仅该广告）设置外边距
        if (isShowSuccess && isSetKsAdUi()) {
            try {
                if (adContainer.getChildAt(0).getClass().getName().contains("kwad")) {
                    adContainer.setPadding(UtilsSize.dpToPx(this, 16), UtilsSize.dpToPx(this, 16),
                            UtilsSize.dpToPx(this, 16), UtilsSize.dpToPx(this, 16));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                    params.leftMargin = UtilsSize.dpToPx(this, 16);
                    params.rightMargin = UtilsSize.dpToPx(this, 16);
                    adContainer.setLayoutParams(params);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Subclasses override this to return false and keep the container's layout untouched.
     */
    public boolean isSetKsAdUi() {
        return true;
    }

    /**
     * Safe to repeat: it is reached from the load callback, finish and onDestroy, and a null
     * listener is skipped.
     */
    private void unregisterAdListener() {
        if (mListener != null) {
            mIMediationMgr.removeListener(mListener);
        }
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // 去除监听
        unregisterAdListener();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UtilsWindow.setWindow(this);
    }


    @Override
    public void finish() {
        try {
            super.finish();
            unregisterAdListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the extra is absent or is not an ISceneItem.
     */
    public ISceneItem getSceneItem() {
        Intent intent = getIntent();
        Serializable obj = intent.getSerializableExtra(EXTRA_SCENE_ITEM);
        if (obj instanceof ISceneItem) {
            return (ISceneItem) obj;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (mNeedAlertLog) {
            onAlertClose("back");
        }
        super.onBackPressed();
    }

    public void onAlertClose(String action) {
        SceneLog.alertClose(mScene, mIsAdLoaded, action);
    }
}
