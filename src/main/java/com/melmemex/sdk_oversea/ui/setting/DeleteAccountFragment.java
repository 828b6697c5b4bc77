/*
 * Shows the signed-in account's nick and user ID and deletes that account on the server once the
 * user confirms in a dialog. The delete button opens a two-button dialog. Its confirm handler
 * checks the network and starts DeleteTask, which calls the API off the main thread. On success
 * the task removes the local database row, clears the current account, opens the account entry
 * screen and finishes the hosting activity. The account read in onInitView is the one handed to
 * the task, so the shown account and the deleted one are the same.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * 删除账号页面
 * 
 */
public class DeleteAccountFragment extends BaseFragment {

	/** 账号信息 */
	@Descriptor(name = "lib_account", value = "id")
	private TextView accountInfoText;

	/** 删除按钮 */
	@Descriptor(name = "lib_delete_confirm", value = "id")
	private Button deleteButton;

	Account account;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "DeleteAccountFragment_delete_account"));
	}

	@Override
	protected View onInitView(View convertView) {
		convertView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext, "lib_fragment_delete_account", "layout"), null);
		ViewInjector.inject(this, convertView);
		account = mCorePlatform.getAccount(mContext);
		String nick = account.getNick();
		// The nick goes inside a font tag and is parsed by Html.fromHtml, so any markup in a nick
		// is rendered rather than shown as text. The user ID is formatted with %d.
		accountInfoText.setText(Html.fromHtml(String.format("<font color = '#fa5c5c'>%s</font> <font color = '#97938f'>(ID:%d)</font> ", nick, account.getUserId())));
		deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogCreater.showCommonDialog(mContext, ResourceUtil.getResourceString(mContext, "DeleteAccountFragment_tips"), ResourceUtil.getResourceString(mContext, "DeleteAccountFragment_dialog_delete_warning"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetworkChecker checker = NetworkChecker.getInstance(mContext);
						// When the network check fails, the dialog stays open and nothing is sent.
						// The dialog is dismissed only after the task has been started.
						if (checker.checkNetwork()) {
							new DeleteTask(mContext, account).execute();
							dialog.dismiss();
						}

					}
				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

			}
		});
		return convertView;
	}

	final class DeleteTask extends BaseResultAsyncTask {
		private Account account;

		public DeleteTask(Context context, Account account) {
			super(context, ResourceUtil.getResourceString(context, "DeleteAccountFragment_deleting"));
			this.account = account;
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			// The database row is removed and the current account cleared before the entry screen
			// opens. The activity is finished last.
			DatabaseManager.getInstance(DeleteAccountFragment.this.mContext).deleteAccount(account.getUserId());
			CorePlatform.getInstance().setCurrentAccount(null);
			StartAccountActivity.startAccountEntry(DeleteAccountFragment.this.mContext);
			DeleteAccountFragment.this.getActivity().finish();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Runs on the background thread, using the account captured in the constructor rather
			// than the fragment's field.
			return new ApiClient(DeleteAccountFragment.this.mContext).removeUser(account);
		}

	}
}
