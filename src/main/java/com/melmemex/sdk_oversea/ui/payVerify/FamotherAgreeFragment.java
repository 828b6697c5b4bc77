/*
 * Tells an under-age user that family consent is needed, showing the stored limit age in its text.
 * Yes closes the activity and starts the payment through CorePlatform with that activity, while no
 * only closes it. Neither button stores anything, so the next checkAgeAndProceed asks again
 * whenever a limit applies and the account has not opted out through VerifyAgeFragment.
 */
package com.melmemex.sdk_oversea.ui.payVerify;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * Just tip that need family to agree.
 */
public class FamotherAgreeFragment extends BaseFragment {

    @Descriptor(name = "lib_famotherAgree1TextView", value = "id")
    private TextView famotherAgreeText;

    @Descriptor(name = "lib_yesButton", value = "id")
    private Button yesButton;

    @Descriptor(name = "lib_falseButton", value = "id")
    private Button noButton;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // Always passes true: the title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "lib_famother_agree"));
    }

    @Override
    protected View onInitView(final View view) {
        View famotherAgreeView = LayoutInflater.from(mContext)
                .inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_famother_agree", "layout"), null);
        // Binds the text view and both buttons, which are used right below.
        ViewInjector.inject(this, famotherAgreeView);

        // The stored limit fills the single placeholder of the consent text, so a limit of 18
        // shows 18.
        int age = PreferencesManager.getInstance().getAgeLimit(mContext).getAge();
        famotherAgreeText.setText(String.format(ResourceUtil.getResourceString(mContext,
                "lib_whether_famother_agreed_1"), age));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so getActivity on the next line still returns
                // this activity to use as the pay context.
                getActivity().finish();
                CorePlatform.getInstance().pay(getActivity());
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without paying or storing any flag.
                getActivity().finish();
            }
        });
        return famotherAgreeView;
    }
}
