/*
 * Email and password login screen. Views are injected by resource name, and the login button
 * checks input and network before running LoginTask in the background. On success it either
 * completes the platform login itself (email-only login type) or just reports RESULT_OK and goes
 * back. Field text is saved and restored around configuration changes. Its title links lead to
 * registration.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class LocalLoginFragment extends BaseFragment {
    /**
     * These annotated fields stay null until ViewInjector.inject runs in onInitView, so listeners
     * are attached only after injection.
     */
    @Descriptor(value = "id", name = "lib_login_button")
    private TextView loginButton;

    @Descriptor(value = "id", name = "lib_forget_password")
    private TextView forgetPasswordView;

    @Descriptor(value = "id", name = "lib_account")
    EditText accountEdit;

    @Descriptor(value = "id", name = "lib_password")
    EditText passwordEdit;

    /**
     * Prefilled into the account field, taken from the "account" argument.
     */
    private String initialAccount;

    /**
     * Hold the typed text across a configuration change; an empty string means nothing to restore.
     */
    private String savedAccount;
    private String savedPassword;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the normal back handling, the platform UI is also hidden.
        EvdavanPlatform.getInstance().platformHidden(mContext);
    }

    @Override
    protected void onInitData() {
        // Paired with the save and restore hooks below, which carry field text over when the view
        // is rebuilt.
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            initialAccount = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "LocalLoginFragment_email_login"));
        mTitleRightTextView.setText(ResourceUtil.getResourceString(mContext, "LocalLoginFragment_register"));
        // The register link goes to ServiceTermsFragment first when the register terms are to be
        // shown, and straight to RegisterFragment otherwise.
        mTitleRightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CorePlatform.getInstance().isShowRegisterService()) {
                    switchFragment("ServiceTermsFragment", null);
                } else {
                    switchFragment("RegisterFragment", null);
                }
            }
        });
    }

    @Override
    protected View onInitView(View defaultRootView) {
        View rootView;
        rootView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext,"lib_fragment_local_login","layout"), null);
        ViewInjector.inject(this, rootView);
        if (!TextUtils.isEmpty(initialAccount)) {
            accountEdit.setText(initialAccount);
        }
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forgotten passwords are handled in EmailActivity, started for a result.
                EmailActivity.startEmailForResult(mContext);
            }
        });
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty and triggers
                // the toast.
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext, "LocalLoginFragment_2"));
                    return;
                }
                // Without a network no task is started.
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    new LoginTask(mContext, account, password).execute();
                }
            }
        });

        return rootView;
    }

    /**
     * Runs the password login off the main thread while the base class shows the given progress
     * message. The base class receives the returned result.
     */
    final class LoginTask extends BaseResultAsyncTask {
        private String account;
        private String password;

        public LoginTask(Context context, String account, String password) {
            super(context, ResourceUtil.getResourceString(mContext, "LocalLoginFragment_3"));
            this.account = account;
            this.password = password;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return UserAuthManager.getInstance().loginWithPassword(mContext, account, password);
        }

        @Override
        protected final void onSuccess(BaseResult result) {
            // Only when email login is the unique login type does this screen finish the platform
            // login itself; otherwise the caller acts on RESULT_OK.
            if (EvdavanPlatform.getInstance().getPlatformLoginType() == EvdavanPlatform.EMAIL_LOGIN_UNIQUE) {
                EvdavanPlatform.getInstance().finishLogin(mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
            }
            getActivity().setResult(Activity.RESULT_OK);
            goBack();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountEdit.setText(savedAccount);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordEdit.setText(savedPassword);
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // The raw, untrimmed text is stored here; trimming happens only at login.
        String tmpAccount = accountEdit.getText().toString();
        if (!TextUtils.isEmpty(tmpAccount)) {
            savedAccount = tmpAccount;
        } else {
            savedAccount = "";
        }
        String tmpPassword = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(tmpPassword)) {
            savedPassword = tmpPassword;
        } else {
            savedPassword = "";
        }
    }
}
