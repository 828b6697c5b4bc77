/*
 * Base for fragments that place a subclass's content inside a shared frame with an optional title
 * bar. onCreate sets the context fields and calls onInitData. onCreateView inflates the frame,
 * puts the view from onInitView into its content area, then sets up the title. onActivityCreated
 * calls onInitRequest, so subclasses can use mContext in all three hooks. On a configuration
 * change it closes pop-ups and the keyboard; when the same-layout flag is off, it also rebuilds
 * the content between saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration.
 * Back navigation and fragment switching are forwarded to the hosting BaseActivity.
 */
package com.melmemex.sdk_oversea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.HiddenPopUp;
import com.melmemex.sdk_oversea.ui.view.ResizeLayout;
import com.melmemex.sdk_oversea.util.Logger;

public abstract class BaseFragment extends Fragment {

    protected final static int SOFT_KEYBOARD_SHOW = 0; // 软键盘已经可见
    protected final static int SOFT_KEYBOARD_HIDDEN = 1; // 软键盘已经关闭
    private static final String TAG = "BaseFragment";
    protected CorePlatform mCorePlatform;
    protected InputMethodManager mInputMethodManager;
    public Activity mActivity;
    public Context mContext;
    protected View mTitleLayout;
    protected TextView mTitleReturnTextView;
    protected TextView mTitleMiddleTextView;
    protected TextView mTitleRightTextView;
    protected ResizeLayout mFragmentRootView;
    protected FrameLayout mContentView;
    /**
     * Both pop-ups are created lazily by showMenuPopUp and stay null until then, which is why the
     * configuration handler checks for null.
     */
    protected HiddenPopUp mHiddenSectionPopUp;
    protected HiddenPopUp mHiddenMorePopUp;
    /**
     * When false, the content view is rebuilt on configuration changes
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;
    /**
     * Set from the resources in onCreate and updated on every configuration change.
     */
    public int mOrientation;

    private void initTitle(View rootView) {
        mTitleReturnTextView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(mContext, "lib_base_top_goback", "id"));
        mTitleMiddleTextView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(mContext, "lib_base_top_title", "id"));
        mTitleRightTextView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(mContext, "lib_base_top_right", "id"));
        // The back text in the title bar takes the same path as the system back key, through the
        // overridable onBackPressed.
        mTitleReturnTextView.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                onBackPressed();
            }
        });

        // The title bar starts hidden unless a subclass overrides onInitTitle or later calls it
        // with true.
        onInitTitle(false);
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mFragmentRootView = (ResizeLayout) inflater.inflate(
            ResourceUtil.getResourceId(mContext, "lib_fragment_base", "layout"), container, false);
        mContentView = (FrameLayout) mFragmentRootView.findViewById(ResourceUtil.getResourceId(mContext, "content_layout", "id"));
        mTitleLayout = mFragmentRootView.findViewById(ResourceUtil.getResourceId(mContext, "lib_top_layout_id", "id"));

        // The subclass view replaces whatever the content frame holds from the layout; a null
        // return leaves that content as it is.
        View child = onInitView(mFragmentRootView);
        if (child != null) {
            mContentView.removeAllViews();
            mContentView.addView(child);
        }
    }

    /** 主动返回，会产生回调 */
    protected void goBack() {
        goBack(null);
    }

    /** 主动返回，会产生回调 */
    protected void goBack(Bundle bundle) {
        // If the host is not a BaseActivity, the call does nothing.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).goBack(bundle);
        }
    }

    /** Handle if need to notify current Fragment with pre's Fragment result */
    protected void onFragmentResult(Bundle bundle) {
    }

    protected void hiddenInputKeyboard() {
        // Hides the keyboard only while the input method is active. HIDE_NOT_ALWAYS leaves it open
        // if it was explicitly forced open.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(
                getActivity().getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitRequest();
    }

    public void onBackPressed() {
        goBack();
    }

    /**
     * Receive phone landscape or portrait event
     * @param newConfig Status
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;

        // Dismiss when turn between Portrait and Landscape
        if (mHiddenSectionPopUp != null && mHiddenSectionPopUp.isShowing()) {
            mHiddenSectionPopUp.hidePopupWindow();
        }
        if (mHiddenMorePopUp != null && mHiddenMorePopUp.isShowing()) {
            mHiddenMorePopUp.hidePopupWindow();
        }

        hiddenInputKeyboard();

        // With separate layouts the whole content view is rebuilt, so any state not kept in
        // saveDataBeforeConfigurationChanged is lost, and views that subclasses hold may be
        // replaced by onInitView.
        if (!mIsSameLayoutBetweenLandAndPort) {
            // 把需要保存的值保存起来
            saveDataBeforeConfigurationChanged();

            View child = onInitView(mFragmentRootView);
            if (child != null) {
                mContentView.removeAllViews();
                mContentView.addView(child);
            }

            // 在onInitView之后恢复数据
            restoreDataFromLastConfiguration();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        mContext = getActivity();
        mActivity = getActivity();
        mCorePlatform = CorePlatform.getInstance();
        // These fields are set before onInitData runs so that subclasses can use them there.
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        mOrientation = getResources().getConfiguration().orientation;
        onInitData();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container);
        // initTitle must follow initView because it looks up the title views in mFragmentRootView,
        // which initView creates.
        initTitle(mFragmentRootView);

        return mFragmentRootView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    protected void onInitData() {
    }

    protected void onInitRequest() {
    }

    /**
     * 初始化视图
     */
    protected abstract View onInitView(View rootView);

    /** @param isShowTitle whether the title bar is shown */
    protected void onInitTitle(boolean isShowTitle) {
        if (isShowTitle) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 在更换layout文件的时候，恢复数据
     */
    protected void restoreDataFromLastConfiguration() {}

    /**
     * 在更换layout文件的时候，把需要保存的值保存起来
     */
    protected void saveDataBeforeConfigurationChanged() {}

    protected void scrollToTop(final ScrollView scrollView) {
        // The scroll runs 500 ms later on the view's message queue, after the work already posted
        // there.
        scrollView.postDelayed(new Runnable() {
            @Override public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 500);
    }

    /**
     * 设置半透明背景
     */
    protected void setBackgroundTransparent() {
        // #AA000000 is black with alpha 0xAA, about two-thirds opaque (170 of 255). The hosting
        // BaseActivity is asked to go transparent as well, so the screen behind shows through.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        ((BaseActivity) getActivity()).setBackgroundTransparent();
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean sameLayout) {
        this.mIsSameLayoutBetweenLandAndPort = sameLayout;
    }

    /** Toggles the pop-up menus at the given anchor view */
    protected void showMenuPopUp(View anchorView) {
        if (mHiddenSectionPopUp == null) {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }

        // Both pop-ups are toggled at the same anchor on every call.
        mHiddenSectionPopUp.showAndHide(anchorView);
        mHiddenMorePopUp.showAndHide(anchorView);
    }

    public void switchFragment(final String tag, final Bundle args) {
        ((BaseActivity) mActivity).switchFragment(tag, args);
    }
}
