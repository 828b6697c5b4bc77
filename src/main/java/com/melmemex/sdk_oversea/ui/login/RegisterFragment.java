/*
 * Registration screen, also used to complete the current account when started with action_type
 * "action_type_complete". Input is validated first, and then RegisterTask calls either
 * completeUser or secureRegister followed by validateSession. A result with code 0 is saved as the
 * current account. The activity then finishes with a result code that tells the two modes apart.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.UserInfo;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.io.UnsupportedEncodingException;

public class RegisterFragment extends BaseFragment {
	@Descriptor(name="lib_register_button",value="id")
	private TextView registerButton;

	@Descriptor(name="lib_account",value="id")
	EditText accountEdit;

	@Descriptor(name="lib_password",value="id")
	EditText passwordEdit;

	private String savedAccount;
	private String savedPassword;

	/**
	 * Default mode. It is replaced by the "action_type" argument whenever arguments are present.
	 */
	private String actionType = "action_type_register";

	/**
	 * Checks run in order: both fields filled, then account format, then password length. The
	 * first failure shows its toast, and true is returned only if all pass.
	 */
	final boolean validateAccountAndPassword(String account, String password) {
		boolean valid = false;
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"RegisterFragment_1"));
		} else if (!StringUtils.isValidAccount(account)) {
			ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"RegisterFragment_2"));
		} else {
			try {
				// Password length is measured in GBK bytes
				if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
					ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,"RegisterFragment_4"));
				} else {
					valid = true;
				}
			} catch (UnsupportedEncodingException e) {
				// If GBK is unavailable, valid stays false and no toast is shown.
				e.printStackTrace();
			}
		}
		return valid;
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		if (getArguments() != null) {
			actionType = getArguments().getString("action_type");
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,"lib_register_register_account"));
	}

	@Override
	protected View onInitView(View defaultRootView) {
		View rootView;
		rootView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext,"lib_fragment_register","layout"), null);
		ViewInjector.inject(this, rootView);
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				if (validateAccountAndPassword(account, password)) {
					if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
						new RegisterTask(account, password).execute();
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Does the network work in the background. Result code 0 marks success for the save step.
	 */
	final class RegisterTask extends BaseResultAsyncTask {
		private String account;
		private String password;

		public RegisterTask(String account, String password) {
			super(mContext, ResourceUtil.getResourceString(mContext,"RegisterFragment_5"));
			this.account = account;
			this.password = password;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			ApiClient apiClient = new ApiClient(mContext);
			BaseResult result;
			if (actionType.equals("action_type_complete")) {
				Account currentAccount = mCorePlatform.getAccount(mContext);
				if (currentAccount == null) {
					// No current account to complete
					result = new BaseResult();
					// A nonzero code, so the save step below is skipped.
					result.setCode(10004);
				} else {
					result = apiClient.completeUser(mCorePlatform.getAccount(mContext), account, password);
				}
			} else {
				// A new registration is followed by a session check using the returned user id and
				// token. That check's result replaces the registration result and supplies the
				// UserInfo that gets saved.
				result = apiClient.secureRegister(account, password);
				if (result.getCode() == 0) {
					result = apiClient.validateSession(((UserInfo) result.getResult()).getUserId(), ((UserInfo) result.getResult()).getToken());
				}
			}
			if (result.getCode() == 0) {
				Account newAccount = Account.newAccountByUserInfo((UserInfo) result.getResult());
				AccountManager.getInstance().saveAccount(mContext, newAccount);
			}
			return result;
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			if (actionType.equals("action_type_complete")) {
				// Result code 1 (Activity.RESULT_FIRST_USER) tells the caller that an existing
				// account was completed, as opposed to RESULT_OK (-1) for a new registration.
				getActivity().setResult(1);
			} else {
				if (EvdavanPlatform.getInstance().getPlatformLoginType() == EvdavanPlatform.EMAIL_LOGIN_UNIQUE) {
					EvdavanPlatform.getInstance().finishLogin(mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
				}
				getActivity().setResult(Activity.RESULT_OK);
			}
			// The whole activity is closed rather than going back one fragment.
			getActivity().finish();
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
		// Untrimmed text is kept; empty fields become "" and are skipped on restore.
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
