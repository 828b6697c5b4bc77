/*
 * Final step of creating an email login. The user types a password twice, the pair is checked
 * locally, and a background task sends the email from the arguments plus the password to
 * bindEmailWithPwd. On success the email is written to the current account, the database and the
 * account listeners, and the flow returns to the EmailChangeFragment tag. Both typed passwords are
 * copied into fields before a configuration change and put back afterwards.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class EmailCreatePasswordFragment extends BaseFragment {

	@Descriptor(name = "lib_new_pwd", value = "id")
	EditText newPasswordInput;
	@Descriptor(name = "lib_check_pwd", value = "id")
	EditText confirmPasswordInput;

	@Descriptor(name = "lib_confirm", value = "id")
	private TextView confirmButton;

	/**
	 * Address passed under "account" by BindEmailFragment after its captcha is verified; null when
	 * no arguments arrived.
	 */
	private String accountEmail;

	/**
	 * Snapshot of the input text across a configuration change. Empty text is stored as an empty
	 * string, so restoring leaves that field untouched.
	 */
	private String savedNewPassword;
	private String savedConfirmPassword;

	/**
	 * Set by the click handler just before the task starts and read by doInBackground on the
	 * worker thread.
	 */
	String password;

	/**
	 * Checks run in order, stop at the first failure and show one toast each: both filled, then a
	 * confirmation length of 6 to 16 inclusive, then equality. Only the confirmation's length is
	 * measured, but equality forces the first entry to match it. For example, "abc12" fails on
	 * length, while "abc123" against "abc124" fails on mismatch.
	 */
	private boolean validatePassword(String newPassword, String confirmPassword) {

		boolean isValid;

		if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {

			ToastUtils.getInstance(mContext).showToast(
					ResourceUtil.getResourceString(mContext,
							"EmailCreateSetPwdFragment_pwd_null"));
			isValid = false;
		} else if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {

			ToastUtils.getInstance(mContext).showToast(
					ResourceUtil.getResourceString(mContext,
							"EmailCreateSetPwdFragment_length"));
			isValid = false;
		} else if (!newPassword.equals(confirmPassword)) {

			ToastUtils.getInstance(mContext).showToast(
					ResourceUtil.getResourceString(mContext,
							"EmailCreateSetPwdFragment_inconsistent"));
			isValid = false;
		} else {
			isValid = true;
		}

		return isValid;

	}

	@Override
	protected void onInitData() {

		setIsSameLayoutBetweenLandAndPort(false);
		
		if (getArguments() != null) {

			accountEmail = getArguments()
					.getString("account");
		}
	}

	@Override
	protected void onInitTitle(boolean showReturn) {
		super.onInitTitle(true);

		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,
				"EmailCreateSetPwdFragment_title"));
	}

	@Override
	protected View onInitView(View view) {
		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_emailcreate_set_pwd", "layout"), null);
		ViewInjector.inject(this, contentView);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimmed, so surrounding spaces count toward neither the length nor the
				// comparison.
				String newPassword = newPasswordInput.getText().toString()
						.trim();
				String confirmPassword = confirmPasswordInput.getText()
						.toString().trim();

				if (validatePassword(newPassword, confirmPassword)) {

					// Stored before the network check; with no network, nothing is sent until the
					// next click.
					password = confirmPassword;

					if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
						new SetPasswordTask().execute();
					}
				}
			}
		});

		return contentView;
	}

	final class SetPasswordTask extends BaseResultAsyncTask {

		public SetPasswordTask() {

			super(mContext, ResourceUtil.getResourceString(mContext,
					"EmailCreateSetPwdFragment_set_pwd"));
		}

		@Override
		protected final void onSuccess(BaseResult baseResult) {

			// Same update order as BindEmailFragment: memory, database, listeners, then the
			// switch.
			Account account = mCorePlatform.getAccount(mContext);

			account.setEmail(accountEmail);

			mCorePlatform.setCurrentAccount(account);

			DatabaseManager.getInstance(mContext).updateEmail(account);
			AccountManager.getInstance().notifyListeners();

			switchFragment("EmailChangeFragment", null);
		}

		@Override
		protected final Object doInBackground(Object[] params) {

			BaseResult<Object> resultObj;
			Account accountObj = mCorePlatform.getAccount(mContext);
			// With no current account, code 10004 is returned locally without a server call.
			if (accountObj == null) {
				resultObj = new BaseResult<Object>();
				resultObj.setCode(10004);
			} else {
				ApiClient client = new ApiClient(mContext);

				resultObj = client.bindEmailWithPwd(mCorePlatform.getAccount(mContext),
						accountEmail, password);
			}

			return resultObj;
		}

	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();

		// Only non-empty snapshots are written back.
		if (!TextUtils.isEmpty(savedNewPassword)) {
			newPasswordInput.setText(savedNewPassword);
		}
		if (!TextUtils.isEmpty(savedConfirmPassword)) {
			confirmPasswordInput.setText(savedConfirmPassword);
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();

		// Raw text is saved untrimmed, so the user gets back exactly what was typed.
		String newPassword = newPasswordInput.getText().toString();
		if (!TextUtils.isEmpty(newPassword)) {
			savedNewPassword = newPassword;
		} else {
			savedNewPassword = "";
		}

		String confirmPassword = confirmPasswordInput.getText().toString();
		if (!TextUtils.isEmpty(confirmPassword)) {
			savedConfirmPassword = confirmPassword;
		} else {
			savedConfirmPassword = "";
		}
	}

}
