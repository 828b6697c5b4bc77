/*
 * Confirms the user owns the currently bound email during an address change. A captcha is sent to
 * the given address without the create flag, and the entered code is then checked. On success,
 * SEND_EMAIL_FRAGMENT opens in mode 3 so a new address can be entered. Both server calls are
 * replaced by a local code 10004 when no account is logged in.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.os.Bundle;

import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.AuthCodeFragment;

public class EmailVerifyFragment extends  AuthCodeFragment {

	@Override
	protected final BaseResult<Object> requestAuthCode(String account) {
		
		BaseResult<Object> resultObj ; 
		
		Account accountObj = mCorePlatform.getAccount(mContext);
		if (accountObj==null) {
			
			resultObj = new BaseResult<Object>();
			resultObj.setCode(10004);
		} else {
			
			ApiClient client=new ApiClient(mContext);
			
			resultObj = client.sendEmailCaptcha(mCorePlatform.getAccount(mContext), account,false);
		}
		
		return resultObj;
	}

	@Override
	protected final BaseResult<Object> verifyAuthCode(String account, String code) {
		
		BaseResult<Object> resultObj ; 
		
		Account accountObj = mCorePlatform.getAccount(mContext);
		if (accountObj==null) {
			
			resultObj = new BaseResult<Object>();
			resultObj.setCode(10004);
		} else {
			
			ApiClient client=new ApiClient(mContext);
			
			resultObj = client.validEmailCaptcha(mCorePlatform.getAccount(mContext), account, code);
		}
		
		return resultObj;
	}

	@Override
	protected final void onVerified(String account) {
		
		Bundle args = new Bundle();
		// Mode 3 is the value BindEmailFragment treats as changing an existing address.
		args.putInt("extra_fragment_type", 3);
		args.putString("account", account);

		switchFragment("SEND_EMAIL_FRAGMENT", args);
	}
	
	@Override
	protected void onInitTitle(boolean showReturn) {
		super.onInitTitle(true);

		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,"lib_bind_email"));
	}

}
