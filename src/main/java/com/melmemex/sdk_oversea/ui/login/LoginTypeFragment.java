/*
 * Base for screens offering email or Facebook login. After the two buttons are injected,
 * bindClickListeners makes each one start LoginActivity for result code 1 on the matching first
 * screen. completeLogin reports login success to EvdavanPlatform and closes the host activity.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.view.View;
import android.widget.TextView;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.ui.BaseFragment;

public abstract class LoginTypeFragment extends BaseFragment {

    @Descriptor(name="lib_email_login", value="id")
    protected TextView emailLoginButton;

    @Descriptor(name="lib_facebook_login", value="id")
    protected TextView facebookLoginButton;
    
    /**
     * Must run after view injection; before it, both button fields are null.
     */
    protected final void bindClickListeners() {

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                onLoginTypeSelected(Account.PLATFORM_EVDAVAN);
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                onLoginTypeSelected(Account.PLATFORM_FACEBOOK);
            }
        });
    }

    // 0 = email login, anything else = Facebook login
    protected final void onLoginTypeSelected(short loginType) {

        if (loginType == Account.PLATFORM_EVDAVAN) {
        	
        	LoginActivity.startLoginForResult(mContext, "LOCAL_LOGIN_FRAGMENT",loginType);
		} else {
			
			LoginActivity.startLoginForResult(mContext, "FacebookWebViewFragment",loginType);
		}
    }

    protected final void completeLogin() {

        // Success is reported before the host activity finishes.
        EvdavanPlatform.getInstance().finishLogin(mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
        getActivity().finish();
    }

}
