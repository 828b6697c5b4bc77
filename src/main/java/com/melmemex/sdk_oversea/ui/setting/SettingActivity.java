/*
 * Opens one settings screen chosen by a tag in the launch intent. readIntentExtras exits at once
 * when no account is signed in and otherwise stores the tag. showDefaultFragment resolves that tag
 * through getFragmentClass. The fragments switch among each other using the same tag names.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ui.BaseActivity;

/**
 * description:
 * 
 * 设置
 */
public class SettingActivity extends BaseActivity {

	/** fragment tag */
	private String fragmentTag;

	/**
	 * 启动
	 * 
	 * @param context
	 * @param tag     fragment tag
	 */
	public static void start(Context context, String tag) {
		Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_TAG", tag);
		context.startActivity(intent);
	}

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String tag) {
		// Unknown or null tags give null. The Facebook and delete tags match the names the
		// fragments pass to switchFragment.
		Class<? extends Fragment> clazz = null;
		if ("MODIFY_NICK_FRAGMENT".equals(tag)) {
			clazz = ModifyNickFragment.class;
		} else if ("MODIFY_PWD_FRAGMENT".equals(tag)) {
			clazz = ModifyPasswordFragment.class;
		} else if ("FacebookBindFragment".equals(tag)) {
			clazz = FacebookBindFragment.class;
		} else if ("FacebookUnbindFragment".equals(tag)) {
			clazz = FacebookUnbindFragment.class;
		} else if ("FacebookWebViewFragment".equals(tag)) {
			clazz = FacebookWebViewFragment.class;
		} else if ("DeleteAccountFragment".equals(tag)) {
			clazz = DeleteAccountFragment.class;
		}
		return clazz;
	}

	@Override
	protected final void showDefaultFragment() {
		showFragment(fragmentTag, null);
	}

	@Override
	protected final void readIntentExtras(Intent intent) {
		// With no current account the tag is never read, so fragmentTag stays null.
		if (EvdavanPlatform.getInstance().getCurrentAccount(mContext) == null) {
			onExit();
		} else {
			fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
		}
	}

}
