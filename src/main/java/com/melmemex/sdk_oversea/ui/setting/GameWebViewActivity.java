/*
 * Hosts a single GameWebViewFragment that shows a given URL. start packs the fragment tag and the
 * URL into the intent, and readIntentExtras reads them back. showDefaultFragment then passes the
 * URL to the fragment as an argument under the same key.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.ui.BaseActivity;

/**
 * description:
 * 
 * 网页容器
 */
public class GameWebViewActivity extends BaseActivity {

	/** fragment tag */
	private String fragmentTag;

	/** url */
	private String appUrl;

	/**
	 * 启动
	 * 
	 * @param context
	 */
	public static void start(Context context, String appUrl) {
		Intent intent = new Intent(context, GameWebViewActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_TAG", "GameWebViewFragment");
		intent.putExtra("EXTRA_APP_URL", appUrl);
		// FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String tag) {
		// Only the tag set by start maps to a fragment; any other tag gives null.
		return "GameWebViewFragment".equals(tag) ? GameWebViewFragment.class : null;
	}

	@Override
	protected final void showDefaultFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_APP_URL", appUrl);
		showFragment(fragmentTag, bundle);
	}

	@Override
	protected final void readIntentExtras(Intent intent) {
		fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
		appUrl = intent.getStringExtra("EXTRA_APP_URL");
	}

}
