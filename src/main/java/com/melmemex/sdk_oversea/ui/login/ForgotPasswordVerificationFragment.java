/*
 * Email-captcha step of the forgot-password flow: it sends and checks a mail captcha through
 * ApiClient. On success it opens the reset screen, passing the verified account under the
 * "account" key that ResetPasswordFragment reads.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.AuthCodeFragment;

public class ForgotPasswordVerificationFragment extends AuthCodeFragment {
    @Override
    protected final BaseResult<Object> requestAuthCode(String account) {
        // An empty account returns null without making any network call.
        return TextUtils.isEmpty(account) ? null : new ApiClient(mContext).sendMailCaptchaForFindPwd(account);
    }

    @Override
    protected final BaseResult<Object> verifyAuthCode(String account, String authCode) {
        return new ApiClient(mContext).validMailCaptchaForFindPwd(account, authCode);
    }

    @Override
    protected final void onVerified(String account) {
        Bundle args = new Bundle();
        args.putString("account", account);
        switchFragment("PASSWORD_FORGOT_RESET_PASSWORD_FRAGMENT", args);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is forced on whatever value is passed in.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "PasswordForgotVerificationFragment_1"));
    }
}
