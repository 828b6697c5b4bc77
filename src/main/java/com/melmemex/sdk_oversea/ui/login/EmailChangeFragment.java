/*
 * Shows the email bound to the current account. When the change button is pressed and the network
 * is available, it asks the server to send a captcha to that address. On success it moves to the
 * EmailChangeAuthFragment tag with the address in its arguments, so the current address is proven
 * before a new one is chosen. The account is read when the view is built and shared with the
 * background task.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseActivity;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class EmailChangeFragment extends BaseFragment {

	@Descriptor(name = "lib_bind_account", value = "id")
	private TextView accountEmailView;
	@Descriptor(name = "lib_change_bind", value = "id")
	private Button changeEmailButton;

	/**
	 * Captured in onInitView; the task reuses this object instead of asking the platform again.
	 */
	private Account account;

	@Override
	protected void onInitData() {
		
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void onInitTitle(boolean showReturn) {
		super.onInitTitle(true);

		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,"lib_bind_email"));
	}

	@Override
	protected void goBack(){
		
		((BaseActivity) mActivity).finishWithAnimation();
	}

	@Override
	protected View onInitView(View view) {
		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_change_email", "layout"), null);
		ViewInjector.inject(this, contentView);

		// Read each time the view is built, so returning here after a bind shows the address then
		// current.
		account = mCorePlatform.getAccount(mContext);

		accountEmailView.setText(account.getEmail());

		changeEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network, the click starts nothing.
				if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
					new SendAuthCodeTask().execute();
				}
			}
		});

		return contentView;
	}

	final class SendAuthCodeTask extends BaseResultAsyncTask {

		public SendAuthCodeTask() {
			super(mContext, ResourceUtil.getResourceString(mContext,
					"lib_send_email_authcode"));
		}

		@Override
		protected final void onSuccess(BaseResult baseResult) {

			Bundle args = new Bundle();
			args.putString("account", account.getEmail());
			switchFragment("EmailChangeAuthFragment", args);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			ApiClient client = new ApiClient(mContext);

			// The false create flag requests a captcha for the existing address, the same call
			// EmailVerifyFragment makes.
			return client.sendEmailCaptcha(account, account.getEmail(), false);
		}

	}

}
