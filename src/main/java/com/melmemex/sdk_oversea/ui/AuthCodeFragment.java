/*
 * Drives a screen where the user receives and enters a verification code for the account passed in
 * the "account" argument. Subclasses supply the network calls and the follow-up: SendCodeTask runs
 * requestAuthCode, and VerifyCodeTask runs verifyAuthCode and calls onVerified on success. A
 * 60-second countdown on the resend button starts when the fragment is created and again on each
 * resend tap, and the button stays disabled until it ends. On configuration changes such as
 * rotation the content view is rebuilt, and the typed code and the button's enabled state are
 * carried across.
 */
package com.melmemex.sdk_oversea.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public abstract class AuthCodeFragment extends BaseFragment {

    protected String account;
    /**
     * Fields tagged with Descriptor are filled from the inflated layout by ViewInjector.inject in
     * onInitView. The click listeners reach codeInput, resendView, handler and countdownTask
     * through package access.
     */
    @Descriptor(value = "id", name = "lib_verification_code")
    EditText codeInput;
    @Descriptor(value = "id", name = "lib_again_send")
    TextView resendView;
    @Descriptor(value = "id", name = "lib_account")
    private TextView accountView;
    @Descriptor(value = "id", name = "lib_confirm")
    private TextView confirmView;
    Handler handler = new Handler();
    /**
     * Each tick shows the remaining seconds and reposts itself one second later. Starting from 60,
     * it shows 60 down to 1. The sixty-first run, 60 seconds after the first, resets the counter
     * and re-enables the resend button. It reads the resendView field on every tick, so after a
     * rebuild it updates the new view.
     */
    Runnable countdownTask = new Runnable() {
        private int secondsLeft = 60;

        @Override public final void run() {
            if (secondsLeft > 0) {
                resendView.setText(secondsLeft + ResourceUtil.getResourceString(mContext, "BaseAuthCodeFragment_second"));
                --secondsLeft;
                handler.postDelayed(this, 1000);
            } else {
                secondsLeft = 60;
                resendView.setBackgroundResource(
                    ResourceUtil.getResourceId(mContext, "lib_btn_yellow_selector", "drawable"));
                resendView.setEnabled(true);
                resendView.setText(ResourceUtil.getResourceString(mContext, "BaseAuthCodeFragment_send_again"));
            }
        }
    };
    private String savedCode;
    private boolean savedEnabled;

    protected abstract BaseResult<Object> requestAuthCode(String account);

    protected abstract BaseResult<Object> verifyAuthCode(String account, String code);

    protected abstract void onVerified(String account);

    @Override protected void onInitData() {
        // False makes BaseFragment rebuild this content on configuration changes, which is what
        // calls the save and restore methods below.
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            account = getArguments().getString("account");
        }
        // A delay of 0 posts the first tick to the main looper instead of running it now, so it
        // runs after onCreate returns.
        handler.postDelayed(countdownTask, 0);
    }

    @Override protected View onInitView(View rootView) {
        View contentView = mActivity.getLayoutInflater()
            .inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_base_auth_code", "layout"), null);
        ViewInjector.inject(this, contentView);
        accountView.setText(this.account);
        resendView.setOnClickListener(new SendClickListener(this));
        confirmView.setOnClickListener(new VerifyClickListener(this));

        resendView.setBackgroundResource(
            ResourceUtil.getResourceId(mContext, "lib_base_authcode_time_bg", "drawable"));
        // The button starts disabled with the countdown background. Only the countdown finishing
        // or a restore re-enables it.
        resendView.setEnabled(false);
        return contentView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating the closed screen.
        handler.removeCallbacks(countdownTask);
    }

    @Override protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedCode)) {
            codeInput.setText(savedCode);
        }
        // onInitView has just disabled the button again, so it is re-enabled here only if the
        // countdown had already finished before the rebuild.
        if (savedEnabled) {
            resendView.setBackgroundResource(
                ResourceUtil.getResourceId(mContext, "lib_btn_yellow_selector", "drawable"));
            resendView.setEnabled(true);
        }
    }

    @Override protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        String code = codeInput.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            savedCode = code;
        } else {
            savedCode = "";
        }
        savedEnabled = resendView.isEnabled();
    }

    final class SendCodeTask extends BaseResultAsyncTask {
        public SendCodeTask() {
            // No loading dialog is shown while a code is requested. The result goes through
            // BaseResultAsyncTask's default handling, which toasts failures.
            super(mContext, "", false);
        }

        @Override protected final Object doInBackground(Object[] params) {
            return requestAuthCode(account);
        }
    }

    final class VerifyCodeTask extends BaseResultAsyncTask {
        private String code;

        public VerifyCodeTask(String code) {
            super(mContext, ResourceUtil.getResourceString(mContext, "BaseAuthCodeFragment_verify_authcode"));
            this.code = code;
        }

        @Override protected final Object doInBackground(Object[] params) {
            return verifyAuthCode(account, code);
        }

        @Override protected final void onSuccess(BaseResult result) {
            onVerified(account);
        }

        /**
         * Replaces the default failure toast with one that falls back to a verification-specific
         * text when the server sends no message.
         */
        @Override protected final void onFailure(BaseResult baseResult) {
            if (baseResult != null && !TextUtils.isEmpty(baseResult.getMsg())) {
                ToastUtils.getInstance(mContext).showToast(baseResult.getMsg());
            } else {
                ToastUtils.getInstance(mContext).showToast(
                    ResourceUtil.getResourceString(mContext, "BaseAuthCodeFragment_verify_fail"));
            }
        }
    }

}
