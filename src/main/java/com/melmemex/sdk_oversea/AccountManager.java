/*
 * Keeps the signed-in account in step across the database, CorePlatform's in-memory current
 * account and any registered listeners. Static helpers load, save and delete account rows, while
 * the singleton holds the listener list that notifyListeners walks. Each nested task calls the
 * server off the main thread through ApiClient. On success it writes the new avatar or nickname to
 * the database, sets it on its account and stores that account as current in CorePlatform. It then
 * notifies listeners, which read the account back from CorePlatform, so the current account must
 * be set before notifying.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.AvatarUpload;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class AccountManager {
	private static final AccountManager INSTANCE = new AccountManager();

	/**
	 * addListener keeps this list free of null and duplicates, so each listener is called once per
	 * notification; a listener that removes itself inside onAccountDataUpdate changes the list
	 * during the for-each loop, which ArrayList rejects with ConcurrentModificationException.
	 */
	private List<AccountListener> listeners = new ArrayList<AccountListener>();

	/**
	 * Reads the last-login row, whereas CorePlatform.getAccount reads the current-login row.
	 */
	public static Account loadAccount(Context context) {
		return DatabaseManager.getInstance(context).getLastLoginAccount();
	}

	/**
	 * The account is flagged current before the database write, so the stored row carries the
	 * flag, and CorePlatform holds the same object in memory; each successful login in
	 * UserAuthManager ends here.
	 */
	public static void saveAccount(Context context, Account account) {
		account.setIsCurrentLoginAccount(Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
		CorePlatform.getInstance().setCurrentAccount(account);
		DatabaseManager.getInstance(context).addAccount(account);
	}

	/**
	 * Rows are matched by user id only, so any other fields of the passed account are ignored.
	 */
	public static void deleteAccount(Context context, Account account) {
		DatabaseManager.getInstance(context).deleteAccount(account.getUserId());
	}

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	private AccountManager() {
	}

	public final void addListener(AccountListener listener) {
		if (null != listener && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * The current account is fetched from CorePlatform again for each listener, so all of them see
	 * the state set just before this call.
	 */
	public final void notifyListeners() {
		for (AccountListener listener : listeners) {
			listener.onAccountDataUpdate(CorePlatform.getInstance()
					.getCurrentAccount());
		}
	}

	public final void removeListener(AccountListener listener) {
		if (null != listener && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public interface AccountListener {
		void onAccountDataUpdate(Account account);
	}

	/**
	 * Uploads the image at avatarPath for the given account; the value returned by doInBackground
	 * is handed to onSuccess or onFinished.
	 */
	public static final class AvatarUploadTask extends BaseResultAsyncTask {

		private Context context;
		private Account account;
		private String avatarPath;
		private EvdavanPlatform.OnAccountListener listener;

		public AvatarUploadTask(Context context, String avatarPath,
				Account account) {
			super(context, ResourceUtil.getResourceString(context,
					"AccountManager_upload_avatar"));
			this.context = context;
			this.account = account;
			this.avatarPath = avatarPath;
			this.listener = null;
			// A null account cancels the task before it is executed; CorePlatform.uploadAvatar
			// only builds one with a non-null account.
			if (this.account == null) {
				cancel(true);
			}
		}

		// 0 reports success, 1 failure
		private void notifyCallback(int result) {
			if (listener != null) {
				listener.onCallBack(result);
			}
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return new ApiClient(context).uploadHeadImg(account, avatarPath);
		}

		@Override
		protected final void onFinished(BaseResult result) {
			if (result != null
					&& TextUtils.isEmpty(result.getMsg())) {
				ToastUtils.getInstance(this.context).showToast(
						ResourceUtil.getResourceString(this.context,"AccountManager_upload_avatar_failed"));
			}
			// Every result that reaches onFinished is reported as failure.
			notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onSuccess(BaseResult result) {
			// The returned avatar name serves both as the new file name in the bitmap cache and as
			// the value stored for the account.
			String avatarName = ((AvatarUpload) result.getResult()).getAvatar();
			// The local file is renamed into the bitmap cache under the server's name before
			// anything else changes; if the name is empty or the move fails, nothing is updated
			// and failure is reported.
			if (!StringUtils.isEmpty(avatarName)
					&& StorageUtils.moveFile(this.avatarPath, avatarName)
					&& this.account != null) {
				DatabaseManager.getInstance(this.context).updateAvatar(
						this.account.getUserId(), avatarName);
				this.account.setAvatar(avatarName);
				// The current account is replaced before notifyListeners so listeners read the new
				// avatar.
				CorePlatform.getInstance().setCurrentAccount(this.account);
				AccountManager.getInstance().notifyListeners();
				ToastUtils.getInstance(this.context).showToast(ResourceUtil.getResourceString(this.context,"AccountManager_upload_avatar_success"));
				notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
			} else {
				notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
			}
		}
	}

	/**
	 * Sends the new nickname with the account's user id and token, then stores it locally on
	 * success.
	 */
	public static final class ModifyNickTask extends BaseResultAsyncTask {
		private Context context;
		private String nick;
		private Account account;
		private EvdavanPlatform.OnAccountListener listener;

		public ModifyNickTask(Context context, String nickname, Account account,
				EvdavanPlatform.OnAccountListener listener) {
			super(context, ResourceUtil.getResourceString(context,"AccountManager_modify_nick"));
			this.context = context;
			this.nick = nickname;
			this.account = account;
			this.listener = listener;
			if (this.account == null) {
				cancel(true);
			}
		}

		// 0 reports success, 1 failure
		private void notifyCallback(int result) {
			if (listener != null) {
				listener.onCallBack(result);
			}
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return new ApiClient(this.context).changeNickname(
					this.account.getUserId(), this.account.getToken(), this.nick);
		}

		@Override
		protected final void onFinished(BaseResult result) {
			// Every result that reaches onFinished is reported as failure.
			notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			ToastUtils.getInstance(this.context).showToast(ResourceUtil.getResourceString(this.context,"AccountManager_modify_nick_success"));
			DatabaseManager.getInstance(this.context).updateNickName(
					this.account.getUserId(), this.nick);
			if (this.account != null) {
				this.account.setNick(this.nick);
				// The current account is set before notifying, so listeners receive the new
				// nickname.
				CorePlatform.getInstance().setCurrentAccount(this.account);
				AccountManager.getInstance().notifyListeners();
				notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
			} else {
				notifyCallback(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
			}
		}
	}
}
