/*
 * Drives the email-code step for binding an address to the logged-in account by overriding the
 * AuthCodeFragment hooks requestAuthCode, verifyAuthCode and onVerified. The fragmentType field is
 * read from the arguments in onInitData and picks a branch in each hook. Type 2 requests a captcha
 * with the create flag set and then goes on to password setup. Type 3 also calls changeBindEmail
 * after a valid code and then stores the new email locally.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.os.Bundle;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.AuthCodeFragment;

public class BindEmailFragment extends AuthCodeFragment {

	/**
	 * Mode from the extra_fragment_type argument. It stays 0 when no arguments arrive; then
	 * createType is false, verification only validates the code, and onVerified does nothing.
	 */
	private int fragmentType;

	@Override
	protected final BaseResult<Object> requestAuthCode(String account) {
		BaseResult<Object> resultObj;
		Account accountObj = mCorePlatform.getAccount(mContext);
		// With no current account, the result is built locally with code 10004 and no request is
		// made.
		if (accountObj == null) {
			// no logged-in account
			resultObj = new BaseResult<Object>();
			resultObj.setCode(10004);
		} else {
			ApiClient client = new ApiClient(mContext);
			// Only type 2 sets the create flag; for example, type 3 sends false.
			boolean createType = fragmentType == 2;

			resultObj = client.sendEmailCaptcha(
					mCorePlatform.getAccount(mContext), this.account, createType);
		}

		return resultObj;
	}

	@Override
	protected final BaseResult<Object> verifyAuthCode(String account, String code) {
		BaseResult<Object> resultObj;
		Account accountObj = mCorePlatform.getAccount(mContext);
		if (accountObj == null) {
			resultObj = new BaseResult<Object>();
			resultObj.setCode(10004);
		} else {
			ApiClient client = new ApiClient(mContext);

			resultObj = client.validEmailCaptcha(
					mCorePlatform.getAccount(mContext), account, code);
			// changeBindEmail runs only after the captcha checks out (code 0) and only in type 3.
			// Its result replaces the validation result, so the caller sees the outcome of the
			// change.
			if (resultObj.getCode() == 0) {
				if (fragmentType == 3) {
					resultObj = client.changeBindEmail(mCorePlatform.getAccount(mContext),
							account);
				}
			}
		}

		return resultObj;
	}

	@Override
	protected final void onVerified(String account) {

		// The verified address goes under the "account" key, which EmailCreatePasswordFragment
		// reads in onInitData.
		if (fragmentType == 2) {
			Bundle args = new Bundle();
			args.putString("account", account);
			switchFragment("EmailCreateSetPwdFragment", args);
		} else if (fragmentType == 3) {
			// The account in memory, the database row and the listeners are updated in that order
			// before switching. EmailChangeFragment, which reads getAccount when building its
			// view, can then show the new address.
			Account accountObj = mCorePlatform.getAccount(mContext);
			accountObj.setEmail(account);
			mCorePlatform.setCurrentAccount(accountObj);
			
			DatabaseManager
					.getInstance(mContext)
					.updateEmail(accountObj);
			AccountManager.getInstance().notifyListeners();
			
			switchFragment("EmailChangeFragment", null);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		if (getArguments() != null) {
			fragmentType = getArguments().getInt("extra_fragment_type");
		}
	}

	@Override
	protected void onInitTitle(boolean showReturn) {
		// Passes true whatever showReturn is, so the return control is always requested.
		super.onInitTitle(true);

		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,"lib_bind_email"));
	}

}
