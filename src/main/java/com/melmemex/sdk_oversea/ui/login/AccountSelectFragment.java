/*
 * Lets the user pick one of the locally saved accounts and log in with it. onInitData loads the
 * last account from AccountManager, onInitView builds a HiddenPopUp whose list adapter is built on
 * the shared accounts list, and onResume refills that list from DatabaseManager each time the
 * screen returns. Picking a row stores it in selectedAccount and redraws the label. The login
 * button runs AccountLoginTask, which calls switchAccount off the main thread and then either
 * completes login or sends the user to a login screen chosen by the account's platform. Removing
 * the last saved account switches to START_ACCOUNT_FRAGMENT.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.ui.view.HiddenPopUp;
import com.melmemex.sdk_oversea.util.DimensionUtil;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectFragment extends LoginTypeFragment {

	/**
	 * Carries the same resource name as selectedAccountView below; this field is used for the name
	 * text, the other as a popup anchor.
	 */
	@Descriptor(name = "lib_selected_account", value = "id")
	TextView accountNameText;
	@Descriptor(name = "lib_select_account_popup_anchor", value = "id")
	private View anchorView;
	@Descriptor(name = "lib_selected_account_login", value = "id")
	View loginButton;
	protected HiddenPopUp accountPopup;
	/**
	 * The account the login button acts on; null until one is loaded or picked, and set back to
	 * null when that account is removed from the popup list.
	 */
	Account selectedAccount;
	/**
	 * The adapter is constructed with this list object, so onResume refills it in place rather
	 * than reassigning it.
	 */
	List<Account> accounts = new ArrayList<Account>();
	@Descriptor(name = "lib_select_account_close", value = "id")
	private View closeButton;
	@Descriptor(name = "lib_selected_account", value = "id")
	private View selectedAccountView;
	private AccountAdapter accountAdapter;

	//初始化选择快速账号页面的完全展开状态下的账号名
	final void updateSelectedAccountView() {
		// Shows the nickname with the platform logo on the left and the dropdown arrow on the
		// right; with no account only the text is cleared, and any earlier drawables stay.
		if (selectedAccount != null) {
			accountNameText.setText(selectedAccount.getNick());
			accountNameText.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(
							Account.getPlatformLogoResId(mContext,
									selectedAccount.getPlatform())),
					null,
					mContext.getResources().getDrawable(
							ResourceUtil.getResourceId(mContext,
									"lib_select_account_arrow", "drawable")),
					null);
		} else {
			accountNameText.setText("");
		}
	}

	// 屏幕方向为1、2时使用锚点视图，为3、4时使用账号视图，其余按当前配置的方向决定
	final View getAnchorView(){
		// When the platform orientation matches none of the four constants, the device's current
		// configuration decides: landscape gives anchorView, anything else gives
		// selectedAccountView.
		int orientation = EvdavanPlatform.getInstance().getScreenOrientation();
		return (orientation == EvdavanPlatform.SCREEN_ORIENTATION_LAND || orientation == EvdavanPlatform.SCREEN_ORIENTATION_SENSOR_LAND)?anchorView:(orientation == EvdavanPlatform.SCREEN_ORIENTATION_PORT || orientation == EvdavanPlatform.SCREEN_ORIENTATION_SENSOR_PORT)?selectedAccountView:(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?anchorView : selectedAccountView;
	}
	@Override
	protected void goBack() {
		// Going back from this screen closes the whole hosting activity instead of returning to an
		// earlier fragment.
		mActivity.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides an open popup on rotation; it reopens only through the label click, which
		// recomputes width and height for the new layout.
		if(accountPopup != null && accountPopup.isShowing()){
			accountPopup.hidePopupWindow();
		}
	}

	@Override
	protected void onInitData() {
		// 横竖屏使用不同布局
		setIsSameLayoutBetweenLandAndPort(false);
		// 初始化弹窗视图
		accountPopup = new HiddenPopUp(mContext);

		// May be null, in which case the label starts empty and the login button shows a toast
		// instead of logging in.
		selectedAccount = AccountManager.getInstance().loadAccount(mContext);
	}

	@Override
	protected View onInitView(View view) {
		setBackgroundTransparent();
		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_select_account", "layout"), null);
		// Fills the @Descriptor fields from contentView; every injected view field is null before
		// this call.
		ViewInjector.inject(this, contentView);

		updateSelectedAccountView();

		// 初始化弹窗中的列表
		accountAdapter = new AccountAdapter(mContext, accounts);
		accountAdapter.setListener(new AccountAdapter.AccountRemovedListener() {

			@Override
			public void onAccountRemoved(Account account) {
				// Accounts are matched by user id, so removing the selected entry clears the
				// selection and resets the label to the default platform logo with an empty name.
				if (selectedAccount != null
						&& selectedAccount.getUserId() == account.getUserId()) {
					selectedAccount = null;
					accountNameText.setText("");
					accountNameText.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(
									Account.getPlatformLogoResId(mContext, Account.PLATFORM_EVDAVAN)),
							null,
							mContext.getResources()
									.getDrawable(
											ResourceUtil
													.getResourceId(
															mContext,
															"lib_select_account_arrow",
															"drawable")), null);
				}
				// accounts is checked after the removal has been reported; when none remain the
				// popup closes and the flow moves to the start-account screen.
				if (accounts.isEmpty()) {
					accountPopup.hidePopupWindow();
					switchFragment(
							"START_ACCOUNT_FRAGMENT", null);
				} else {
					if (!accounts.isEmpty()) {
						// Reopens the popup sized for the shortened list, using the same row cap
						// as the label click handler.
						accountPopup.setPopupWindowWidth(getAnchorView().getWidth());

						if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
							if (accounts.size() > 3) {
								accountPopup
										.setPopupWindowHeight(DimensionUtil.dpToPx(
												mContext, 50) * 3);
							}
						} else {
							if (accounts.size() > 2) {
								accountPopup
										.setPopupWindowHeight(DimensionUtil.dpToPx(
												mContext, 50) * 2);
							}
						}
						accountPopup.showAndHideInMiddle(getAnchorView());
					}
					// This block runs only if the popup still reports that it is not showing after
					// the call above.
					if (!accountPopup.isShowing()) {
						if (!accounts.isEmpty()) {
							accountPopup.setPopupWindowWidth(getAnchorView().getWidth());

							if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
								if (accounts.size() > 3) {
									accountPopup.setPopupWindowHeight(DimensionUtil
											.dpToPx(mContext, 50) * 3);
								}
							} else {
								if (accounts.size() > 2) {
									accountPopup
											.setPopupWindowHeight(DimensionUtil
													.dpToPx(mContext, 50) * 2);
								}
							}
							accountPopup.showAndHideInMiddle(getAnchorView());
						}
					}
				}
			}
		});
		accountPopup.setAdapter(accountAdapter);

		accountPopup.setListView(ResourceUtil.getResourceId(mContext,
				"lib_select_account_popup_listview", "layout"));
		accountPopup.setBackground(ResourceUtil.getResourceId(mContext,
				"lib_select_account_popup_bg", "drawable"));

		accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes the shared accounts list that the adapter was built on.
				selectedAccount = accounts.get(position);
				updateSelectedAccountView();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginButton
						.getLayoutParams();
				// Restores the weight of 1 that the label click set to 0 while the list was open.
				params.weight = 1;
				loginButton.setLayoutParams(params);
				accountPopup.hidePopupWindow();
			}
		});
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginButton
						.getLayoutParams();
				params.weight = 1;
				loginButton.setLayoutParams(params);
				// Clears the height set for this showing; the next open sets a height again only
				// when the list exceeds the row limit.
				accountPopup.setPopupWindowHeight(0);
			}
		});

		bindClickListeners();

		accountNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginButton
						.getLayoutParams();
				// Weight 0 while the popup is open; the item-click and dismiss listeners set it
				// back to 1.
				params.weight = 0;
				loginButton.setLayoutParams(params);

				if (!accounts.isEmpty()) {
					accountPopup.setPopupWindowWidth(getAnchorView().getWidth());
					// Caps the popup at 50dp per row: three rows in portrait, two in landscape.
					// For example, five accounts in portrait get 150dp converted to pixels, while
					// two accounts leave the height unchanged.
					if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
						if (accounts.size() > 3) {
							accountPopup.setPopupWindowHeight(DimensionUtil.dpToPx(
									mContext, 50) * 3);
						}
					} else {
						if (accounts.size() > 2) {
							accountPopup.setPopupWindowHeight(DimensionUtil
									.dpToPx(mContext, 50) * 2);
						}
					}
					accountPopup.showAndHideInMiddle(getAnchorView());
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no selection, for example after the selected account was removed, only a
				// toast is shown and no request is made.
				if (selectedAccount == null) {
					ToastUtils
							.getInstance(mContext)
							.showToast(ResourceUtil
									.getResourceString(mContext,
											"SelectAccountFragment_1"));
					return;
				}
				// Without a network the click does nothing further here.
				if (NetworkChecker.getInstance(mContext)
						.isNetworkAvailable()) {
					new AccountLoginTask().execute();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes through the activity's back handling rather than finishing directly.
				mActivity.onBackPressed();
			}
		});
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到前台时刷新一次保存的账号列表
		List<Account> savedAccounts = DatabaseManager.getInstance(mContext)
				.getAccountList();
		// A null result leaves the previous list and adapter contents as they were.
		if (savedAccounts != null) {
			accounts.clear();
			accounts.addAll(savedAccounts);
			accountAdapter.notifyDataSetChanged();

		}
	}

	final class AccountLoginTask extends AsyncTask<Object, Void, Short> {
		private Dialog loadingDialog;

		@Override
		protected Short doInBackground(Object... params) {
			// Runs off the main thread; onPostExecute treats a returned code of 1 as success.
			return UserAuthManager.getInstance().switchAccount(mContext,selectedAccount);
		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (result == 1) {
				completeLogin();
			} else {
				// Any code other than 1 is routed by platform: PLATFORM_EVDAVAN reopens the local
				// login screen with the user name, PLATFORM_TEMP only shows a toast, and every
				// other platform goes to the Facebook web view login.
				if (selectedAccount.getPlatform() == Account.PLATFORM_EVDAVAN) {
					LoginActivity.startLoginWithAccount(mContext,
							"LOCAL_LOGIN_FRAGMENT",
							selectedAccount.getPlatform(),
							selectedAccount.getUserName());
				} else if (selectedAccount.getPlatform() == Account.PLATFORM_TEMP) {
					ToastUtils
							.getInstance(mContext)
							.showToast(ResourceUtil
									.getResourceString(mContext,
											"SelectAccountFragment_3"));
				} else {
					LoginActivity.startLoginForResult(mContext,
							"FacebookWebViewFragment",
							selectedAccount.getPlatform());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created once per task instance, with its message text followed by a space and the
			// account nickname.
			if (loadingDialog == null) {
				loadingDialog = DialogCreater
						.createLoginingDialog(
								mContext,
								ResourceUtil
										.getResourceString(mContext,
												"SelectAccountFragment_2")
										+ " " + selectedAccount.getNick());
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

	}

}
