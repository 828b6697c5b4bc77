/*
 * Asks whether the user is above the stored age limit and sends them on by tag: adult to
 * VerifyAgeFragment, under age to FamotherAgreeFragment. Both button labels are formatted from the
 * same stored age, so the limit must already be saved, as AgeVerifier does before launching the
 * activity.
 */
package com.melmemex.sdk_oversea.ui.payVerify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * Check age to know if it will tip to verify age or not.
 */
public class CheckAgeFragment extends BaseFragment {
    @Descriptor(name = "adultBtn", value = "id")
    private Button adultButton;
    @Descriptor(name = "nonageBtn", value = "id")
    private Button nonageButton;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Always passes true: the title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "lib_check_age"));
    }

    @Override
    protected View onInitView(final View view) {
        View checkAgeView = LayoutInflater.from(mContext)
                .inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_check_age", "layout"), null);
        // Binds adultButton and nonageButton from the inflated view, so it must come before either
        // is used.
        ViewInjector.inject(this, checkAgeView);

        // Reads the saved LimitAge through the application context; for a limit of 18, age is 18.
        int age = PreferencesManager.getInstance().getAgeLimit(mContext.getApplicationContext()).getAge();

        // The adult label takes one argument, so with age 18 it is formatted with 18.
        adultButton.setText(String.format(ResourceUtil.getResourceString(mActivity, "lib_adult_age_range"), age));
        // Adult goes to VerifyAgeFragment; the tag must match
        // NonagePayVerifyActivity.getFragmentClass.
        adultButton.setOnClickListener(v -> switchFragment("tag_verify_age_string", new Bundle()));

        // The nonage label takes two arguments in order, age and age - 1, so with 18 it gets 18
        // and 17.
        nonageButton.setText(String.format(ResourceUtil.getResourceString(mActivity, "lib_nonage_age_range"), age, age - 1));
        // This tag resolves to FamotherAgreeFragment in NonagePayVerifyActivity.getFragmentClass,
        // and a fresh empty Bundle is passed as with the adult button.
        nonageButton.setOnClickListener(v -> switchFragment("tag_famother_agree_string", new Bundle()));

        return checkAgeView;
    }
}
