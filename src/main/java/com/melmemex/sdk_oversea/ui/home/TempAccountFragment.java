/*
 * Shows the home screen for a temporary account. It offers binding the account by email or
 * Facebook, logging out, and an order section when the platform lets temporary users pay.
 * onInitData reads the account and the EXTRA_FROM_PAYMENT argument. onInitView fills in the
 * nickname, platform logo and avatar, and wires each button. Binding starts LoginActivity for a
 * result with request code 4 for email or 3 for Facebook. onActivityResult treats result code 1
 * for either code as a successful bind: it either closes the activity with a toast, when reached
 * from payment, or switches to PersonCenterFragment.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.net.ImageLoader;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.login.LoginActivity;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * 临时用户主页
 *
 */
public class TempAccountFragment extends BaseFragment {

    @Descriptor(name = "lib_account_avatar", value = "id")
    private ImageView avatarView;
    @Descriptor(name = "lib_account_username", value = "id")
    private TextView usernameView;
    @Descriptor(name = "lib_temp_user_order", value = "id")
    private LinearLayout orderLayout;
    @Descriptor(name = "lib_perfect_by_email", value = "id")
    private TextView emailLoginView;
    @Descriptor(name = "lib_perfect_by_facebook", value = "id")
    private TextView facebookLoginView;
    @Descriptor(name = "lib_temp_user_orderMore_textView", value = "id")
    private TextView orderMoreView;
    @Descriptor(name = "lib_acount_exit", value = "id")
    private Button exitButton;

    private Account account;
    private boolean fromPayment; //是否来自游客登陆后进行充值的流程

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,
                "TempAccountFragment_perfect_account"));
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        account = mCorePlatform.getAccount(mContext);
        // Without arguments, fromPayment keeps its default of false, so a successful bind moves to
        // the person center.
        if (getArguments() != null) {
            fromPayment = getArguments().getBoolean("EXTRA_FROM_PAYMENT");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(mContext, "lib_fragment_temp_account", "layout"), null);
        ViewInjector.inject(this, view);
        // A null account leaves the name, logo and avatar views as the layout defines them.
        if (account != null) {
            usernameView.setText(account.getNick());// 显示昵称
            // Chooses the drawable from the account's platform and draws it to the right of the
            // nickname.
            Drawable drawable = mContext.getResources().getDrawable(
                    Account.getPlatformLogoResId(mContext, account.getPlatform()));

            usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            ImageLoader.getInstance(mContext).displayImage(avatarView, account.getAvatar());

        }
        // The order section and its "more" link exist only when canTempUserPay allows it.
        // Otherwise the section is hidden and its link never gets a listener.
        if (EvdavanPlatform.getInstance().canTempUserPay(mContext)) {
            orderLayout.setVisibility(View.VISIBLE);
            orderMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment("OrderListFragment", null);
                }
            });
        } else {
            orderLayout.setVisibility(View.GONE);
        }
        // The same sequence as the person center: log out, open account entry, then finish this
        // activity.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EvdavanPlatform.getInstance().logoutAccount(mContext);

                StartAccountActivity.startAccountEntry(mContext);

                TempAccountFragment.this.getActivity().finish();
            }
        });
        emailLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 marks the email route, opening RegisterFragment for the Evdavan
                // platform. onActivityResult checks this code.
                LoginActivity.startCompleteForResult(mContext, "RegisterFragment", Account.PLATFORM_EVDAVAN, 4);
            }
        });
        facebookLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 marks the Facebook route. It shares the success handling of code
                // 4.
                LoginActivity.startCompleteForResult(mContext, "FacebookWebViewFragment", Account.PLATFORM_FACEBOOK, 3);

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result code other than 1, skips this branch and only
        // reaches the base class.
        if ((requestCode == 4
                || requestCode == 3)
                && resultCode == 1) {
            // 邮箱绑定成功、facebook绑定成功，刷新界面
            if (fromPayment) {
                ToastUtils.getInstance(mContext)
                        .showToast(ResourceUtil.getResourceString(mContext,
                                "TempAccountFragment_reclick_payment"));
                // In the payment flow, the toast asks the user to start the payment again, and
                // closing the activity returns to its caller.
                getActivity().finish();
            } else {
                switchFragment("PersonCenterFragment", null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
