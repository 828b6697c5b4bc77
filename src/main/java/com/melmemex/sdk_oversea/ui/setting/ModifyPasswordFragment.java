/*
 * Lets the user change the account password by entering the old one, a new one and a confirmation.
 * The confirm listener checks the three trimmed fields in a fixed order and shows one toast for
 * the first rule broken. Only when all rules pass, an account is loaded and the network is up does
 * it start ModifyPasswordTask. The task calls ApiClient.changePassword in the background and, on
 * success, shows a toast and closes the page. The save and restore hooks keep the three typed
 * values across a configuration change.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * 修改密码页面
 */
public class ModifyPasswordFragment extends BaseFragment {

    /**
     * Loaded in onInitData; when it is null, valid input still leads to no request and no message.
     */
    private Account account;

    @Descriptor(value = "id", name = "lib_oldpwd")
    private EditText oldPwdEditText;
    /**
     * Each saved field holds its input's raw text during a configuration change, or "" when that
     * input was empty.
     */
    private String savedOldPwd;

    @Descriptor(value = "id", name = "lib_newpwd")
    private EditText newPwdEditText;
    private String savedNewPwd;

    @Descriptor(value = "id", name = "lib_checknewpwd")
    private EditText checkPwdEditText;
    private String savedCheckPwd;

    @Descriptor(value = "id", name = "lib_confirm")
    private TextView confirmButton;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The caller's flag is ignored, so the title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "ModifyPasswordFragment_title"));
    }

    @Override
    protected View onInitView(View rootView) {
        View v = mActivity.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(mContext, "lib_fragment_modifypwd", "layout"),
                null);
        ViewInjector.inject(this, v);

        // 当前View的事件处理都统一在这里处理
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed before the checks, and the trimmed old and new
                // values are what get sent.
                String oldPwd = oldPwdEditText.getText().toString().trim();
                String newPwd = newPwdEditText.getText().toString().trim();
                String checkPwd = checkPwdEditText.getText().toString().trim();
                // 先验证参数合法性
                boolean isParamsLegal = true;
                // First rule: none of the three may be empty after trimming.
                if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd)
                        || StringUtils.isEmpty(checkPwd)) {
                    isParamsLegal = false;
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,
                            "ModifyPasswordFragment_pwd_null"));
                } else if (oldPwd.length() < 6 || oldPwd.length() > 16
                        || newPwd.length() < 6 || newPwd.length() > 16) {
                    // Second rule: old and new passwords must be 6 to 16 characters, so "abc12"
                    // (5) or a 17-character value fails. The confirmation needs no length check
                    // because the next rule requires it to equal the new password.
                    isParamsLegal = false;
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,
                            "ModifyPasswordFragment_length"));
                } else if (!newPwd.equals(checkPwd)) {
                    // Third rule: the confirmation must match the new password exactly, case
                    // included.
                    isParamsLegal = false;
                    ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,
                            "ModifyPasswordFragment_inconsistent"));
                }

                // Input is validated before the network check, so offline users still see input
                // errors; after passing validation while offline, nothing happens.
                if (isParamsLegal && account != null
                        && NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    ModifyPasswordTask task = new ModifyPasswordTask(mContext, oldPwd, newPwd);
                    task.execute();
                }
            }
        });
        return v;
    }

    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Empty saved values are skipped, leaving the rebuilt field as it is.
        if (!TextUtils.isEmpty(savedOldPwd)) {
            oldPwdEditText.setText(savedOldPwd);
        }
        if (!TextUtils.isEmpty(savedNewPwd)) {
            newPwdEditText.setText(savedNewPwd);
        }
        if (!TextUtils.isEmpty(savedCheckPwd)) {
            checkPwdEditText.setText(savedCheckPwd);
        }
    }

    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Stores raw, untrimmed text for each field.
        String temp = oldPwdEditText.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            savedOldPwd = temp;
        } else {
            savedOldPwd = "";
        }
        temp = newPwdEditText.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            savedNewPwd = temp;
        } else {
            savedNewPwd = "";
        }
        temp = checkPwdEditText.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            savedCheckPwd = temp;
        } else {
            savedCheckPwd = "";
        }
    }

    /**
     * Runs the password change request as a BaseResultAsyncTask, holding the values that passed
     * the click listener's checks.
     */
    final class ModifyPasswordTask extends BaseResultAsyncTask {

        private String oldPassword;
        private String newPassword;

        public ModifyPasswordTask(Context context, String oldPassword, String newPassword) {
            // The second argument is the progress message passed to the base task.
            super(context, ResourceUtil.getResourceString(ModifyPasswordFragment.this.mContext,
                    "ModifyPasswordFragment_modifying"));
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        /**
         * Success hook of the base task: confirms with a toast and leaves the page.
         */
        @Override
        protected final void onSuccess(BaseResult result) {
            ToastUtils.getInstance(ModifyPasswordFragment.this.mContext).showToast(ResourceUtil.getResourceString(
                    ModifyPasswordFragment.this.mContext, "ModifyPasswordFragment_modify_success"));
            goBack();
        }

        /**
         * Builds a new ApiClient for each run and returns its BaseResult for the base task to
         * handle.
         */
        @Override
        protected final BaseResult doInBackground(Object... params) {
            return new ApiClient(ModifyPasswordFragment.this.mContext).changePassword(account, oldPassword, newPassword);
        }
    }
}
