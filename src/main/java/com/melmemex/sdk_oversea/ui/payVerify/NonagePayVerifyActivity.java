package com.melmemex.sdk_oversea.ui.payVerify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.ui.BaseActivity;

/**
 * Activity for age verify before pay.
 */
public class NonagePayVerifyActivity extends BaseActivity {

    private String fragmentTag;

    /**
     * Launch the activity.
     *
     * @param context Execution context
     * @throws IllegalArgumentException if context is null
     */
    public static void launch(Context context) {
        if (context == null) throw new IllegalArgumentException();

        Intent intent = new Intent(context, NonagePayVerifyActivity.class);
        // The start tag must be one that getFragmentClass maps; this one opens
        // CheckAgeFragment.
        intent.putExtra("EXTRA_FRAGMENT_TAG", "tag_check_age_string");
        context.startActivity(intent);
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        // Unknown tags, including null, map to null.
        Class<? extends Fragment> targetFragment = null;
        if ("tag_check_age_string".equals(tag)) targetFragment = CheckAgeFragment.class;
        else if ("tag_verify_age_string".equals(tag)) targetFragment = VerifyAgeFragment.class;
        else if ("tag_famother_agree_string".equals(tag))
            targetFragment = FamotherAgreeFragment.class;
        return targetFragment;
    }

    @Override
    protected final void showDefaultFragment() {
        // fragmentTag comes from readIntentExtras; launch always sets it to the check-age tag, and
        // it is null if the extra is absent.
        showFragment(fragmentTag, new Bundle());
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        // The base class reads its extras first; the tag is read after.
        super.readIntentExtras(intent);
        if (intent != null) {
            fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
        }
    }
}
