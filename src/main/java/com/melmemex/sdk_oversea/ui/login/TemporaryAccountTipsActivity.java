/*
 * Hosts a single tips screen: the only tag it maps is TEMPORARY_ACCOUNT_TIPS_FRAGMENT, which is
 * also what it opens first.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.ui.BaseActivity;

public class TemporaryAccountTipsActivity extends BaseActivity {

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {

        Class<? extends Fragment> clazz = null;

        // Any other tag returns null.
        if ("TEMPORARY_ACCOUNT_TIPS_FRAGMENT".equals(fragmentTag)) {

            clazz = TemporaryAccountTipsFragment.class;
        }

        return clazz;
    }

    @Override
    protected final void showDefaultFragment() {

        showFragment("TEMPORARY_ACCOUNT_TIPS_FRAGMENT", null);
    }

}
