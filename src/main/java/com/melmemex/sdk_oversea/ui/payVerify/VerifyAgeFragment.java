/*
 * Lets the user confirm being of age, showing the stored limit age and a checkbox to skip this
 * check for the current account. Yes optionally stores that opt-out under the user id, which
 * AgeVerifier reads to pay directly next time, then closes the activity and pays. No calls goBack
 * instead, so nothing is paid or stored. The checkbox state is carried across configuration
 * changes through notRemindChecked.
 */
package com.melmemex.sdk_oversea.ui.payVerify;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * Let the user confirm being of age before pay.
 */
public class VerifyAgeFragment extends BaseFragment {

    @Descriptor(name = "lib_checkedAgeTextView", value = "id")
    private TextView checkedAgeText;

    @Descriptor(name = "lib_notRemindAginCheckBox", value = "id")
    CheckBox notRemindCheckBox;

    @Descriptor(name = "lib_yesButton", value = "id")
    private Button yesButton;

    @Descriptor(name = "lib_falseButton", value = "id")
    private Button noButton;

    /**
     * Holds the checkbox state between saveDataBeforeConfigurationChanged and
     * restoreDataFromLastConfiguration; it starts false, so an unsaved restore leaves the box
     * unchecked.
     */
    private boolean notRemindChecked;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Passes true whatever showTitle is, so the title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "lib_verify_age"));
    }

    @Override
    protected View onInitView(final View view) {
        View verifyAgeView = LayoutInflater.from(mContext)
                .inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_verify_age", "layout"), null);
        ViewInjector.inject(this, verifyAgeView);

        // For a limit of 18, both the age text and the checkbox text below are formatted with 18.
        int age = PreferencesManager.getInstance().getAgeLimit(mContext).getAge();
        checkedAgeText.setText(String.format(ResourceUtil.getResourceString(mContext,
                "lib_adult_age_range"), age));
        notRemindCheckBox.setText(String.format(ResourceUtil.getResourceString(mContext,
                "lib_not_remind_adult"), age));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is stored only when the box is ticked, so an unticked yes pays this
                // time and asks again next time.
                if (notRemindCheckBox.isChecked()) {
                    Account account = CorePlatform.getInstance().getCurrentAccount();
                    // Without a current account the ticked box is ignored, but the payment still
                    // goes ahead.
                    if (account != null) {
                        // The key is the user id joined to an empty string, such as 42 becoming
                        // "42", matching the string AgeVerifier builds for its lookup.
                        PreferencesManager.getInstance().setNotRemindNonageVerify(mContext, account.getUserId() + "");
                    }
                }
                // finish only schedules the close, so getActivity below still returns this
                // activity for pay.
                getActivity().finish();
                CorePlatform.getInstance().pay(getActivity());
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        return verifyAgeView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Runs after the view is built again, writing back the value saved before the change.
        notRemindCheckBox.setChecked(notRemindChecked);
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Copies the state out of the current checkbox before the configuration change replaces
        // the view.
        notRemindChecked = notRemindCheckBox.isChecked();
    }
}
