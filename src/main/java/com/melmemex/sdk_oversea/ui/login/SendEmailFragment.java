/*
 * Collects an email address, checks it locally, and then requests an emailed verification code.
 * The extra_fragment_type argument read in onInitData picks both the title and the request. Type 1
 * sends a password-recovery code and moves to PASSWORD_FORGOT_VERIFICATION_FRAGMENT. Types 2 and 3
 * send a bind-email code for the current account and move to EmailBindAuthFragment. The typed
 * address survives a configuration change through savedEmail.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class SendEmailFragment extends BaseFragment {

	// 文本框
	@Descriptor(name = "lib_account", value = "id")
	EditText emailEdit;
	// 确认
	@Descriptor(name = "lib_confirm", value = "id")
	private TextView confirmButton;
	// 保存临时变量
	private String savedEmail;
	// 获取传递值
	int fragmentType;

	@Override
	protected void onInitData() {
		// 横竖屏使用不同布局
		setIsSameLayoutBetweenLandAndPort(false);
		// 校验Argument是否为空，如果不为空则取相应的值
		if (getArguments() != null) {
			fragmentType = getArguments().getInt(
					"extra_fragment_type");
		}

	}

	@Override
	protected void onInitTitle(boolean isShowTitleText) {
		// 调用父类方法，参数固定为true
		super.onInitTitle(true);
		// 根据不同的界面来初始化标题
		switch (fragmentType) {
		case 1:
			mTitleReturnTextView.setText(ResourceUtil.getResourceString(
					mContext, "SendEmailFragment_retrieve_password"));
			break;

		case 2:
		case 3:
			mTitleReturnTextView.setText(ResourceUtil.getResourceString(
					mContext, "SendEmailFragment_bind_email"));
			break;
		}

	}

	@Override
	protected View onInitView(View view) {
		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_send_email", "layout"), null);
		ViewInjector.inject(this, contentView);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so an address made only of spaces counts as empty.
				String account = emailEdit.getText().toString().trim();
				boolean isVerified = false;

				if (TextUtils.isEmpty(account)) {
					ToastUtils.getInstance(mContext).showToast(
							ResourceUtil.getResourceString(mContext,
									"SendEmailFragment_3"));
				} else if (!StringUtils.isEmail(account)) {
					ToastUtils.getInstance(mContext).showToast(
							ResourceUtil.getResourceString(mContext,
									"SendEmailFragment_4"));
				} else {
					isVerified = true;
				}

				// Only a non-empty address that passes StringUtils.isEmail reaches the network
				// check; each failed check shows its own toast.
				if (isVerified) {
					if (NetworkChecker.getInstance(mContext)
							.isNetworkAvailable()) {
						switch (fragmentType) {

						case 1: {
							new ForgotPasswordCodeTask(account).execute();
						}
							break;

						case 2:
						case 3:
							new SendEmailCodeTask(account).execute();
							break;
						}
					}
				}

			}
		});
		return contentView;
	}

	/**
	 * 恢复数据
	 */
	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if (!TextUtils.isEmpty(savedEmail)) {
			emailEdit.setText(savedEmail);
		}
	}

	/**
	 * 保存临时变量值
	 */
	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		String email = emailEdit.getText().toString();
		if (!TextUtils.isEmpty(email)) {
			// Only non-empty text is kept; whitespace-only text is stored untrimmed.
			savedEmail = email;
		} else {
			// Empty input stores the empty string, which restoreDataFromLastConfiguration skips.
			savedEmail = "";
		}
	}

	/**
	 * 找回密码 异步请求，验证
	 */
	final class ForgotPasswordCodeTask extends BaseResultAsyncTask {

		private String account;

		// 直接调用父类构造，自定义一个构造函数
		public ForgotPasswordCodeTask(String account) {
			super(
					mContext,
					ResourceUtil.getResourceString(mContext,
							"lib_send_email_authcode"));
			this.account = account;
		}

		@Override
		protected BaseResult doInBackground(Object... params) {
			// The trimmed address is sent; on success it is passed to the verification screen
			// under the key "account".
			return new ApiClient(mContext).sendMailCaptchaForFindPwd(account);
		}

		@Override
		protected void onSuccess(BaseResult result) {
			Bundle bundle = new Bundle();
			bundle.putString("account", account);
			switchFragment(
					"PASSWORD_FORGOT_VERIFICATION_FRAGMENT",
					bundle);
		}

	}

	/**
	 * 绑定邮箱 异步请求，验证
	 */
	final class SendEmailCodeTask extends BaseResultAsyncTask {

		private String account;

		// 直接调用父类构造，自定义一个构造函数
		public SendEmailCodeTask(String account) {
			super(
					mContext,
					ResourceUtil.getResourceString(mContext,
							"lib_send_email_authcode"));
			this.account = account;
		}

		@Override
		protected BaseResult doInBackground(Object... params) {

			// With no logged-in account a local result with code 10004 is returned and no request
			// is sent; BaseResultAsyncTask decides how that code reaches the user.
			if (mCorePlatform.getAccount(mContext) == null) {

				BaseResult result = new BaseResult();
				result.setCode(10004);
				return result;
			}

			return new ApiClient(mContext).sendEmailCaptcha(
					mCorePlatform.getAccount(mContext), account, true);
		}

		@Override
		protected void onSuccess(BaseResult result) {
			Bundle bundle = new Bundle();
			bundle.putString("account", account);
			// Passes fragmentType on so the next screen can tell type 2 from type 3.
			bundle.putInt("extra_fragment_type",
					fragmentType);
			switchFragment("EmailBindAuthFragment",
					bundle);
		}

	}

}
