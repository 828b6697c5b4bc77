/*
 * Last step of the forgot-password flow: it takes the verified account from the "account" argument
 * and checks the new password and its confirmation. It then runs ResetPasswordTask, which resets
 * the password by mail account and saves the returned user as an EVDAVAN-platform account. The
 * activity then finishes with RESULT_OK. Field text survives configuration changes through the
 * save and restore hooks.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.UserInfo;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class ResetPasswordFragment extends BaseFragment {
    @Descriptor(name = "lib_confirm", value = "id")
    private TextView confirmButton;

    @Descriptor(name ="lib_check_pwd",value = "id")
    EditText confirmPasswordEdit;
    @Descriptor(name ="lib_new_pwd",value = "id")
    EditText newPasswordEdit;

    /**
     * Set by ForgotPasswordVerificationFragment after captcha verification. It stays null if no
     * arguments were given.
     */
    private String account;
    /**
     * Filled by the click handler just before the task starts, because the task takes no
     * parameters.
     */
    String newPassword;

    private String savedNewPassword;
    private String savedConfirmPassword;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            account = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,"PwdForgotResetPwdFragment_1"));
    }

    @Override
    protected View onInitView(View defaultRootView) {
        View rootView;
        rootView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext,"lib_fragment_reset_password","layout"), null);
        ViewInjector.inject(this, rootView);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                boolean canReset = false;
                // Checks run in order: both filled, length, then match. Only the first failure is
                // reported.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"PwdForgotResetPwdFragment_2"));
                } else if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"PwdForgotResetPwdFragment_3"));
                } else if (!password.equals(confirmPassword)) {
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"PwdForgotResetPwdFragment_4"));
                } else {
                    canReset = true;
                }
                if (canReset) {
                    newPassword = confirmPassword;
                    if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                       new ResetPasswordTask().execute();
                    }
                }
            }
        });

        return rootView;
    }

    final class ResetPasswordTask extends BaseResultAsyncTask {
        public ResetPasswordTask() {
            super(mContext, ResourceUtil.getResourceString(mContext, "PwdForgotResetPwdFragment_5"));
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // On success the returned user info also signs the user in.
            BaseResult<UserInfo> result = new ApiClient(mContext).resetPwdByMail(account, newPassword);
            if (result.getCode() == 0) {
                Account myAccount = Account.newAccountByUserInfo(result.getResult());
                // The platform is set explicitly to EVDAVAN before saving.
                myAccount.setPlatform(Account.PLATFORM_EVDAVAN);
                AccountManager.getInstance().saveAccount(mContext, myAccount);
            }
            return result;
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            // Finishes the whole activity, ending the forgot-password flow.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedNewPassword)) {
            newPasswordEdit.setText(savedNewPassword);
        }
        if (!TextUtils.isEmpty(savedConfirmPassword)) {
            confirmPasswordEdit.setText(savedConfirmPassword);
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Both password fields are saved untrimmed; "" marks an empty field that restore leaves
        // alone.
        String tmpPassword = newPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(tmpPassword)) {
            savedNewPassword = tmpPassword;
        } else {
            savedNewPassword = "";
        }
        String tmpConfirmPassword = confirmPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(tmpConfirmPassword)) {
            savedConfirmPassword = tmpConfirmPassword;
        } else {
            savedConfirmPassword = "";
        }
    }
}
