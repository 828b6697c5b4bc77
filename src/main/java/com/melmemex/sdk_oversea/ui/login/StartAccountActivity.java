/*
 * Entry point to the account screens. It opens a start screen or an account picker depending on
 * whether the database holds saved accounts, and hosts whichever fragment the intent's tag names.
 * A RESULT_OK from a child closes this activity, and for request code 1 also reports login success
 * to EvdavanPlatform. Pressing back reports the platform as hidden, and the tag is saved across
 * recreation.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.ui.ActivityStack;
import com.melmemex.sdk_oversea.ui.BaseActivity;

import java.util.List;

public class StartAccountActivity extends BaseActivity {

    private String fragmentTag;

    public static void startAccountEntry(Context context) {

        List<Account> accounts = DatabaseManager.getInstance(context).getAccountList();

        String fragmentTag;

        // A null list is handled like an empty one.
        if (accounts == null || accounts.size() == 0) {// 没有记录的账号

            fragmentTag = "START_ACCOUNT_FRAGMENT";
        } else {// 有记录的账号

            fragmentTag = "SELECT_ACCOUNT_FRAGMENT";
        }

        // Finishes tracked activities first so this entry screen starts fresh; NEW_TASK lets a
        // non-Activity context start it.
        ActivityStack.getInstance().finishAll();

        Intent intent = new Intent(context, StartAccountActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void startWithTag(Context context, String fragmentTag) {

        Intent intent = new Intent(context, StartAccountActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SINGLE_TOP reuses an instance already on top instead of stacking another. Unlike
        // startAccountEntry, this starter does not clear the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {

        // Any other tag yields null.
        Class<? extends Fragment> clazz = null;

        if ("START_ACCOUNT_FRAGMENT".equals(fragmentTag)) {

            clazz = StartAccountFragment.class;

        } else if ("SELECT_ACCOUNT_FRAGMENT".equals(fragmentTag)) {

            clazz = AccountSelectFragment.class;

        }

        return clazz;

    }

    @Override
    protected final void showDefaultFragment() {

        showFragment(fragmentTag, null);
    }

    @Override
    protected final void readIntentExtras(Intent intent) {

        fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are dropped here without calling super.
		if (resultCode == RESULT_OK) {
			 
			finishWithAnimation();
			
			// Request code 1 is the one LoginActivity.startLoginForResult uses.
			if(requestCode==1){
				
				EvdavanPlatform.getInstance().finishLogin(mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
				
		    }
		}
	}

    @Override
	public void onBackPressed(){
		
		// Normal back handling runs first, then the platform is told it is hidden.
		super.onBackPressed();
		
		EvdavanPlatform.getInstance().platformHidden(mContext);
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Uses the same key as the intent extra.
        fragmentTag = savedInstanceState.getString("EXTRA_FRAGMENT_TAG");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("EXTRA_FRAGMENT_TAG", fragmentTag);
    }

}
