/*
 * Hosts the login screens. Static starters build an intent carrying the first fragment's tag, a
 * platform id and an action type, and readIntentExtras turns these into the initial fragment and
 * its arguments. Two starters clear the activity stack and launch in a new task; the others start
 * for a result from an Activity context. On a RESULT_OK in login mode this activity closes itself,
 * and for request code 2 it also reports login success to EvdavanPlatform.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.ui.ActivityStack;
import com.melmemex.sdk_oversea.ui.BaseActivity;
import com.melmemex.sdk_oversea.ui.setting.FacebookWebViewFragment;

public class LoginActivity extends BaseActivity {

    /**
     * Tag of the first fragment, saved and restored so the same screen is rebuilt after
     * recreation.
     */
    private String fragmentTag;

    private int platform;
    
    /**
     * Used as the platform when the intent has no platform extra.
     */
    private short defaultPlatform=-1;
    
    /**
     * Arguments for the first fragment: always the action type, plus the prefilled account for
     * LOCAL_LOGIN_FRAGMENT.
     */
    private Bundle fragmentArgs = new Bundle();
    
    /**
     * True only for action_type_login; decides whether a successful child result closes this
     * activity.
     */
    private boolean isLogin;

    public static void startLogin(Context context, String fragmentTag) {

        // Finishes every activity tracked by ActivityStack. FLAG_ACTIVITY_NEW_TASK then lets a
        // non-Activity context start this one.
        ActivityStack.getInstance().finishAll();

        // Always passes the Facebook platform id, so this entry gets the Facebook slide animations
        // whatever tag is given.
        Intent intent=createIntent(context, fragmentTag, Account.PLATFORM_FACEBOOK, "action_type_login");
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
		context.startActivity(intent);
    }

    public static void startLoginForResult(Context context,String fragmentTag, int platform) {

    	// Request code 1; the context must be an Activity for the cast.
    	Intent intent=createIntent(context, fragmentTag, platform, "action_type_login");
        
        ((Activity) context).startActivityForResult(intent,1);	
    }
    
    public static void startCompleteForResult(Context context,String fragmentTag, int platform,int requestCode) {

    	// action_type_complete leaves isLogin false, so a child's RESULT_OK goes to the base class
    	// instead of closing this activity.
    	Intent intent=createIntent(context, fragmentTag, platform, "action_type_complete");
        
        ((Activity) context).startActivityForResult(intent, requestCode);	
    }
    
    public static void startLoginWithAccount(Context context, String fragmentTag, int platform,String account) {

		Intent intent = createIntent(context, fragmentTag, platform,
				"action_type_login");

		// readIntentExtras forwards this only when the tag is LOCAL_LOGIN_FRAGMENT.
		intent.putExtra("account", account);
		
		((Activity) context).startActivityForResult(intent, 1);	
    }
    
    private static Intent createIntent(Context context, String fragmentTag, int platform, String action) {
    	
    	Intent intent = new Intent(context, LoginActivity.class);
        
        intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);

        intent.putExtra("platform", platform);

        intent.putExtra("action_type", action);
        
        return intent;
    }

    public static void startFragmentLogin(Context context, String fragmentTag) {
    	
    	ActivityStack.getInstance().finishAll();

        Intent intent=createIntent(context, fragmentTag, Account.PLATFORM_EVDAVAN, "action_type_login");
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}
    
    @Override
    protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {

        // Unknown tags, including a null tag from a missing extra, yield null.
        Class<? extends Fragment> clazz = null;

        if ("LOCAL_LOGIN_FRAGMENT".equals(fragmentTag)) {

            clazz = LocalLoginFragment.class;

        } else if ("FacebookWebViewFragment".equals(fragmentTag)) {

            clazz = FacebookWebViewFragment.class;

        } else if ("RegisterFragment".equals(fragmentTag)) {

            clazz = RegisterFragment.class;
            
        }else if ("ServiceTermsFragment".equals(fragmentTag)) {

            clazz = ServiceTermsFragment.class;
            
        }

        return clazz;

    }

    @Override
    protected final void showDefaultFragment() {

        showFragment(fragmentTag, fragmentArgs);
    }

    @Override
    protected final void readIntentExtras(Intent intent) {

        fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");

        platform = intent.getIntExtra("platform", defaultPlatform);
        
        fragmentArgs.putString("action_type", intent.getStringExtra("action_type"));
        
        if ("LOCAL_LOGIN_FRAGMENT".equals(fragmentTag)) {
        	
			fragmentArgs.putString("account", intent.getStringExtra("account"));
		}

        // equals is called on the extra, so every intent reaching here needs an action_type; all
        // starters in this class set one.
        if (intent.getStringExtra("action_type").equals("action_type_login")){
        	
			isLogin = true;
		}

		// Only Facebook gets the slide-up entry animation.
		if (platform == Account.PLATFORM_FACEBOOK) {
			setAnimation(getResourceId("lib_slide_up_in", "anim"));
		}

    }

    @Override
	public final void finishWithAnimation() {

		super.finishWithAnimation();

		// Facebook exits by sliding down, matching its slide-up entry.
		if (platform == Account.PLATFORM_FACEBOOK) {
			setAnimation(getResourceId("lib_slide_down_out", "anim"));
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK in login mode finishes this activity; any other result, or complete mode, goes
		// to the base class.
		if (resultCode == RESULT_OK) {
			
			if (isLogin) {
				finishWithAnimation();

				// Only request code 2 reports success here; EmailActivity.startEmailForResult uses
				// that same code.
				if (requestCode == 2) {
					
					EvdavanPlatform.getInstance().finishLogin(mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
				} 
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the tag is kept across recreation here; the other fields are not saved by this
        // class.
        fragmentTag = savedInstanceState.getString("fragmentTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("fragmentTag", fragmentTag);
    }

}
