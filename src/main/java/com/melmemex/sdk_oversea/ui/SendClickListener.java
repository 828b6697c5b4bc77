/*
 * Handles a tap on resend. When the network is available, it disables the button, restarts the
 * 60-second countdown and requests a new code in the background. With no network, the tap does
 * nothing.
 */
package com.melmemex.sdk_oversea.ui;

import android.view.View;

import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.util.NetworkChecker;

final class SendClickListener implements View.OnClickListener {
    SendClickListener(AuthCodeFragment fragment) {
        this.fragment = fragment;
    }

    final AuthCodeFragment fragment;

    @Override public final void onClick(View view) {
        if (NetworkChecker.getInstance(fragment.mContext).isNetworkAvailable()) {
            fragment.resendView.setBackgroundResource(
                ResourceUtil.getResourceId(fragment.mContext, "lib_base_authcode_time_bg", "drawable"));
            fragment.resendView.setEnabled(false);
            // A delay of 0 makes the first tick, which shows 60, run on the next pass of the main
            // looper.
            fragment.handler.postDelayed(fragment.countdownTask, 0);
            fragment.new SendCodeTask().execute();
        }
    }
}
