/*
 * Hosts the email screens in one activity. Each string tag maps to a fragment class, and the first
 * fragment depends on an integer mode carried in the intent under extra_fragment_type. The mode
 * defaults to 1, is saved and restored across recreation, and is forwarded to the first fragment
 * in its arguments.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.ui.BaseActivity;

public class EmailActivity extends BaseActivity {

	private int fragmentType;

	/**
	 * Builds an intent for callers that start the activity themselves; unlike startEmailForResult,
	 * it lets the caller choose the mode.
	 */
	public static Intent createIntent(Context context, int fragmentType) {

		Intent intent = new Intent(context, EmailActivity.class);

		intent.putExtra("extra_fragment_type", fragmentType);

		return intent;
	}
	
	/**
	 * Always uses mode 1 and request code 2. The context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public static void startEmailForResult(Context context) {
		
		Intent intent = new Intent(context, EmailActivity.class);

		intent.putExtra("extra_fragment_type", 1);
		
		((Activity) context).startActivityForResult(intent, 2);
		
	}
	

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String tag) {

		// Unknown tags yield null.
		Class<? extends Fragment> clazz = null;

		// Tags need not match class names: EmailChangeAuthFragment maps to EmailVerifyFragment and
		// EmailBindAuthFragment to BindEmailFragment. The strings must equal those passed to
		// switchFragment.
		if ("SEND_EMAIL_FRAGMENT".equals(tag)) {

			clazz = SendEmailFragment.class;

		} else if ("PASSWORD_FORGOT_VERIFICATION_FRAGMENT".equals(tag)) {

			clazz = ForgotPasswordVerificationFragment.class;

		} else if ("PASSWORD_FORGOT_RESET_PASSWORD_FRAGMENT".equals(tag)) {

			clazz = ResetPasswordFragment.class;

		} else if ("EmailChangeFragment".equals(tag)) {

			clazz = EmailChangeFragment.class;

		} else if ("EmailChangeAuthFragment".equals(tag)) {

			clazz = EmailVerifyFragment.class;

		} else if ("EmailBindAuthFragment".equals(tag)) {

			clazz = BindEmailFragment.class;

		} else if ("EmailCreateSetPwdFragment".equals(tag)) {

			clazz = EmailCreatePasswordFragment.class;
			
		}

		return clazz;

	}

	@Override
	protected final void showDefaultFragment() {

		Bundle args = new Bundle();

		args.putInt("extra_fragment_type", fragmentType);

		// type 3 opens the change-email screen, everything else starts by sending an email
		if (3 == fragmentType) {
			showFragment("EmailChangeFragment", args);
		} else {
			showFragment("SEND_EMAIL_FRAGMENT", args);
		}

	}

	@Override
	protected final void readIntentExtras(Intent intent) {

		// A missing extra falls back to mode 1, which opens SEND_EMAIL_FRAGMENT.
		fragmentType = intent.getIntExtra("extra_fragment_type", 1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getInt returns 0 if the key was never saved.
		fragmentType = savedInstanceState.getInt("extra_fragment_type");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("extra_fragment_type", fragmentType);
	}

}
