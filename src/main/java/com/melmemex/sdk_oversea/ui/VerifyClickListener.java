/*
 * Handles a tap on confirm. A blank code after trimming shows a toast. Otherwise, when the network
 * is available, VerifyCodeTask checks the code behind its loading dialog. With no network, the tap
 * is ignored without any message.
 */
package com.melmemex.sdk_oversea.ui;

import android.view.View;

import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

final class VerifyClickListener implements View.OnClickListener {
    VerifyClickListener(AuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    final AuthCodeFragment fragment;

    @Override public final void onClick(View view) {
        // Because of the trim, input made only of spaces counts as empty, and the trimmed code is
        // the one sent for verification.
        final String code = fragment.codeInput.getText().toString().trim();
        if (!StringUtils.isEmpty(code)) {
            if (NetworkChecker.getInstance(fragment.mContext).isNetworkAvailable()) {
                fragment.new VerifyCodeTask(code).execute();
            }
        } else {
            ToastUtils.getInstance(fragment.mContext).showToast(
                ResourceUtil.getResourceString(fragment.mContext, "BaseAuthCodeFragment_captcha_null"));
        }
    }
}
