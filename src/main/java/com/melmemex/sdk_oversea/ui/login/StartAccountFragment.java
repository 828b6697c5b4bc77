/*
 * Offers a quick start that logs in the current account with one tap. When the network is
 * available, the tap records that the temporary account should be shown and runs StartAccountTask.
 * That task shows a loading dialog, calls loginCurrentAccount in the background, and then
 * completes login on result 1 or shows a failure toast for any other code.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class StartAccountFragment extends LoginTypeFragment {
	
	@Descriptor(name="lib_start_account_quick_start",value="id")
	private View quickStartButton;
	@Descriptor(name="lib_start_account_close",value="id")
	private View closeButton;

	@Override
	protected void goBack() {
		// Going back from this screen closes the whole hosting activity.
		mActivity.finish();
	}
	
	@Override
	protected void onInitData() {
		// 横竖屏使用不同布局
		setIsSameLayoutBetweenLandAndPort(false);

	}

	@Override
	protected View onInitView(View view) {
		setBackgroundTransparent();
		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_start_account", "layout"), null);
		ViewInjector.inject(this, contentView);
		bindClickListeners();
		quickStartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetworkChecker.getInstance(mContext).isNetworkAvailable()){
					// Saved before the request, so the flag stays set even when the login then
					// fails.
					PreferencesManager.getInstance().saveTempAccountShow(mContext, true);
					new StartAccountTask().execute();
				} 
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mActivity.onBackPressed();
			}
		});
		return contentView;
	}

	final class StartAccountTask extends AsyncTask<Object, Void, Short> {
		private Dialog loadingDialog;

		@Override
		protected Short doInBackground(Object... params) {
			return UserAuthManager.getInstance().loginCurrentAccount(mContext);
		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			// Only code 1 counts as success; every other code gets the same toast.
			switch (result) {
			case 1:
				completeLogin();
				break;

			default:
				ToastUtils
						.getInstance(mContext)
						.showToast(ResourceUtil
								.getResourceString(mContext, "StartAccountFragment_2"));
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built once per task, and each tap creates a new task.
			if (loadingDialog == null) {
				loadingDialog = DialogCreater.createLoginingDialog(
						mContext,
						ResourceUtil
								.getResourceString(mContext,
										"StartAccountFragment_1"));
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}


}
