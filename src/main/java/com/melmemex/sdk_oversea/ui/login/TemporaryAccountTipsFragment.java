/*
 * Shows a tips panel over a dimmed backdrop that closes either when its complete area is tapped,
 * which also opens the payment screen of AccountActivity with false, or by itself five seconds
 * after the view is built.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class TemporaryAccountTipsFragment extends BaseFragment {
    @Descriptor(name = "lib_complete_layout", value = "id")
    private View completeLayout;

    /**
     * Built with no arguments, so it posts to the looper of the thread that creates the fragment,
     * and the timed goBack runs there.
     */
    private Handler mHandler = new Handler();

    private View mTipsView;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();
        mTipsView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_temporary_account_tips", "layout"), null);
        // Fills completeLayout from mTipsView, so it must run before the click listener is set or
        // completeLayout is still null.
        ViewInjector.inject(this, mTipsView);
        // Alpha AA is 170 of 255, about two-thirds opaque black, set on the outer view so the tips
        // sit on a darkened backdrop.
        view.setBackgroundColor(Color.parseColor("#AA000000"));
        completeLayout.setOnClickListener((v) -> {
            goBack();
            AccountActivity.openPayment(mContext, false);
        });

        // Close the tips automatically after five seconds
        mHandler.postDelayed(this::goBack, 5000L);

        return mTipsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A tap or an early close already went back, so the automatic close must not run too.
        mHandler.removeCallbacksAndMessages(null);
    }
}
