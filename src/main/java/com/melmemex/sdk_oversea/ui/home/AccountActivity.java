/*
 * Account screens that open either as the order list or as the account center. The two static
 * launchers each put one flag into the intent. readIntentExtras turns that flag and the current
 * login state into fragmentTag and fromPayment, and showDefaultFragment uses them to pick the
 * first fragment. The tag is kept across recreation through saved state, and onExit also hides the
 * platform UI.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.ui.BaseActivity;
import com.melmemex.sdk_oversea.util.Logger;

/**
 * Account screens. readIntentExtras picks the fragment from the extras and the login status.
 */
public class AccountActivity extends BaseActivity {
    private String fragmentTag;
    private boolean fromPayment;

    public static void openOrderList(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these launchers be called with a non-Activity context.
        // SINGLE_TOP reuses an instance already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_SHOW_ORDERLIST", true);
        context.startActivity(intent);
    }

    public static void openPayment(Context context, boolean fromPayment) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_FROM_PAYMENT", fromPayment);
        context.startActivity(intent);
    }


    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        Class<? extends Fragment> fragmentClass = null;
        // Tags are the fragment class names, and unknown tags give null. readIntentExtras never selects
        // PersonHomeFragment.
        if ("PersonHomeFragment".equals(tag)) {
            fragmentClass = PersonHomeFragment.class;
        } else if ("TempAccountFragment".equals(tag)) {
            fragmentClass = TempAccountFragment.class;
        } else if ("PersonCenterFragment".equals(tag)) {
            fragmentClass = PersonCenterFragment.class;
        } else if ("OrderListFragment".equals(tag)) {
            fragmentClass = OrderListFragment.class;
        }
        return fragmentClass;
    }


    @Override
    protected final void showDefaultFragment() {
        // The payment flag is forwarded only to TempAccountFragment. For example, a guest opened
        // through openPayment(context, true) gets arguments with EXTRA_FROM_PAYMENT set to true,
        // while a fully logged-in user gets PersonCenterFragment with null arguments.
        if ("TempAccountFragment".equals(fragmentTag) && fromPayment) {
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_FROM_PAYMENT", true);
            switchFragment(fragmentTag, args);
        } else {
            switchFragment(fragmentTag, null);
        }
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        // Without a current account, the activity exits instead of choosing a fragment.
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
        if (account != null) {
            boolean showOrderList = intent.getBooleanExtra("EXTRA_SHOW_ORDERLIST", false);
            if (showOrderList) {
                // The order list opens for a full account login, or for a guest login only when
                // canTempUserPay allows it. Otherwise the method returns without this call setting
                // fragmentTag.
                int loginStatus = EvdavanPlatform.getInstance().getLoginStatus(this);

                // 打开订单界面的时候，检查用户登录与否,如果没有登录直接退出
                // 如果为临时用户
                if (loginStatus == Account.ACCOUNT_LOGIN
                        || (loginStatus == Account.GUEST_LOGIN &&
                        EvdavanPlatform.getInstance().canTempUserPay(this))) {

                    fragmentTag = "OrderListFragment";
                } else {
                    return;
                }
            } else {
                // Only this branch reads EXTRA_FROM_PAYMENT, so an order-list intent leaves
                // fromPayment unchanged.
                fromPayment = intent.getBooleanExtra("EXTRA_FROM_PAYMENT", false);
                int loginStatus = EvdavanPlatform.getInstance().getLoginStatus(this);
                // Any status other than a full account login, guest included, gets
                // TempAccountFragment.
                fragmentTag = loginStatus == Account.ACCOUNT_LOGIN ? "PersonCenterFragment" : "TempAccountFragment";
            }
        } else {
            onExit();
        }
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Runs after the base exit, so the platform is told it is hidden on every exit of this
        // activity, including the no-account case in readIntentExtras.
        EvdavanPlatform.getInstance().platformHidden(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        switch (requestCode) {
            // Request codes 3, 4 (TempAccountFragment's completion screens), 8, 9 and 10 go only
            // to the visible fragment, not to super.
            case 3:
            case 4:
            case 9:
            case 8:
            case 10:
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fragmentTag = savedInstanceState.getString("EXTRA_FRAGMENT_TAG");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_FRAGMENT_TAG", fragmentTag);
    }
}
