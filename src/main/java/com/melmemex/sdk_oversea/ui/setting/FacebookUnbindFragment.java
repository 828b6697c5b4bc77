/*
 * Shows the Facebook name bound to the current account and unbinds it when the button is tapped
 * with a working network. UnbindTask calls the unbind API in the background. On success it clears
 * the Facebook field, sets the platform back to PLATFORM_EVDAVAN, and writes both fields to the
 * database. It then stores the account as current, notifies account listeners and switches to the
 * bind screen. The account is read once in onInitData, and both the view and the task use it.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseActivity;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * facebook解绑界面
 * 
 */
public class FacebookUnbindFragment extends BaseFragment {

	private Account account;

	/** facebook name */
	@Descriptor(name = "lib_bind_account", value = "id")
	private TextView facebookText;

	/** change bind */
	@Descriptor(name = "lib_change_bind", value = "id")
	private Button changeBindButton;

	@Override
	protected void goBack() {
		((BaseActivity)mActivity).onExit();
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		// onInitView reads getFacebook from this field, so it has to be set before the view is
		// built.
		account = mCorePlatform.getAccount(mContext);
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "Facebook_bind"));
	}

	@Override
	protected View onInitView(View convertView) {
		convertView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_facebook_unbind", "layout"), null);
		ViewInjector.inject(this, convertView);
		facebookText.setText(account.getFacebook());
		changeBindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkChecker.getInstance(mContext).checkNetwork()) {
					new UnbindTask().execute();
				}
			}
		});
		return convertView;
	}

	final class UnbindTask extends BaseResultAsyncTask {
		public UnbindTask() {
			super(FacebookUnbindFragment.this.mContext, ResourceUtil.getResourceString(FacebookUnbindFragment.this.mContext,"Facebook_unbinding"));
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			// An empty string marks the account as unbound. The Facebook and platform fields are
			// persisted by two separate updates.
			account.setFacebook("");
			account.setPlatform(Account.PLATFORM_EVDAVAN);
			DatabaseManager.getInstance(FacebookUnbindFragment.this.mContext).updateFacebook(account);
			DatabaseManager.getInstance(FacebookUnbindFragment.this.mContext).updatePlatform(account);
			CorePlatform.getInstance().setCurrentAccount(account);
			// Listeners are notified only after the database and the current account both hold the
			// unbound state.
			AccountManager.getInstance().notifyListeners();
			switchFragment("FacebookBindFragment", null);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return new ApiClient(FacebookUnbindFragment.this.mContext).unbindThirdAccount(account);
		}

	}
}
