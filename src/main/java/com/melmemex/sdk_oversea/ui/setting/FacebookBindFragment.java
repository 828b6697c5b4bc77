/*
 * Shows a single bind entry. When it is tapped with a working network, it switches to the Facebook
 * web page fragment. The action passed along depends on login state: a logged-in account binds
 * Facebook to itself, and any other state completes the account through Facebook instead. Back
 * navigation exits the hosting activity instead of returning to an earlier fragment.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseActivity;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * facebook绑定界面
 * 
 */
public class FacebookBindFragment extends BaseFragment {

	/** bind layout*/
	@Descriptor(name = "lib_bind", value = "id")
	private LinearLayout bindLayout;

	@Override
	protected void goBack() {
		((BaseActivity)mActivity).onExit();
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "Facebook_bind"));
	}

	@Override
	protected View onInitView(View convertView) {
		convertView = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_facebook_bind", "layout"), null);
		ViewInjector.inject(this, convertView);
		bindLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkChecker.getInstance(mContext).checkNetwork()) {
                    Bundle bundle = new Bundle();
                    // ACCOUNT_LOGIN selects action_type_bind. FacebookWebViewFragment chooses both
                    // its start URL and how it parses the callback from this value.
                    if (EvdavanPlatform.getInstance().getLoginStatus(mContext) == Account.ACCOUNT_LOGIN) {
                        bundle.putString("action_type", "action_type_bind");
                    } else {
                        bundle.putString("action_type", "action_type_complete");
                    }
					switchFragment("FacebookWebViewFragment", bundle);
				}
			}
		});
		return convertView;
	}

}
