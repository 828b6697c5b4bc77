/*
 * Account home screen that shows the nickname, user id, email, Facebook binding state and avatar,
 * with rows that open the settings or email screens. onInitData registers the fragment as an
 * AccountManager listener and loads the account. onInitView fills the views and wires the clicks,
 * and each later account update replaces mAccount and refills the views until onDetach removes the
 * listener. Avatar selection goes through PhotoSelectHelper, and the picked image comes back
 * through onActivityResult to be uploaded.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.net.ImageLoader;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.ui.login.EmailActivity;
import com.melmemex.sdk_oversea.ui.setting.SettingActivity;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

public class PersonHomeFragment extends BaseFragment implements AccountManager.AccountListener {
    @Descriptor(name = "lib_rl_name", value = "id")
    private RelativeLayout mNameLayout;
    @Descriptor(name = "lib_rl_email", value = "id")
    private RelativeLayout mEmailLayout;
    @Descriptor(name = "lib_rl_modifypwd", value = "id")
    private RelativeLayout mModifyPwdLayout;
    @Descriptor(name = "lib_rl_facebook", value = "id")
    private RelativeLayout mFacebookLayout;
    @Descriptor(name = "lib_rl_deleteaccount", value = "id")
    private RelativeLayout mDeleteAccountLayout;

    @Descriptor(name = "lib_nickname", value = "id")
    private TextView mNicknameTextView;
    @Descriptor(name = "lib_userid_textview", value = "id")
    private TextView mUserIdTextView;

    @Descriptor(name = "lib_email_textview", value = "id")
    private TextView mEmailTextView;
    @Descriptor(name = "lib_facebook_textview", value = "id")
    private TextView mFacebookTextView;

    @Descriptor(name = "lib_account_avatar", value = "id")
    private ImageView mAvatarImg;

    /**
     * Shared by the click handlers, which read its email and Facebook fields at click time, so
     * they follow the latest account update.
     */
    private Account mAccount;
    private PhotoSelectHelper mPhotoSelect;

    private void setViewActions() {
        // 子菜单点击
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPhotoSelect.show();
            }
        });
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.start(getActivity(), "MODIFY_NICK_FRAGMENT");
            }
        });

        mEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(mAccount.getEmail())) {
                    Intent intent = EmailActivity.createIntent(mContext, 2);
                    startActivity(intent);

                } else {
                    Intent intent = EmailActivity.createIntent(mContext, 3);
                    startActivity(intent);
                }
            }
        });

        mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.start(getActivity(), "MODIFY_PWD_FRAGMENT");
            }
        });

        mDeleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(getActivity(), "DeleteAccountFragment");
            }
        });

        // Unbound accounts go to the bind screen and bound ones to the unbind screen, matching the
        // bind-state label set in setViewData.
        mFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(mAccount.getFacebook())) {
                    // 跳转到绑定界面
                    SettingActivity.start(getActivity(), "FacebookBindFragment");
                } else {
                    SettingActivity.start(getActivity(), "FacebookUnbindFragment");
                }
            }
        });

    }

    private void setViewData(Account account) {
        // A null account changes nothing and leaves whatever the views already show.
        if (account != null) {
            mNicknameTextView.setText(account.getNick());
            mUserIdTextView.setText(Long.toString(account.getUserId()));
            // The password-change row shows only when an email is bound. An empty email clears the
            // email text.
            if (!StringUtils.isEmpty(account.getEmail())) {
                mEmailTextView.setText(account.getEmail());
                mModifyPwdLayout.setVisibility(View.VISIBLE);
            } else {
                mEmailTextView.setText("");
                mModifyPwdLayout.setVisibility(View.GONE);
            }

            // With no avatar URL the image view is not touched, so an earlier image stays.
            if (!StringUtils.isEmpty(account.getAvatar())) {
                ImageLoader.getInstance(mContext).displayImage(mAvatarImg, account.getAvatar());
            }

            // Both the Facebook row label and its color switch on whether a Facebook id is bound.
            if (StringUtils.isEmpty(account.getFacebook())) {
                mFacebookTextView.setText(ResourceUtil.getResourceString(mContext, "PersonHomeFragment_unbind"));
                mFacebookTextView.setTextColor(getResources().getColor(ResourceUtil.getResourceId(mContext, "lib_personhome_unbind", "color")));
            } else {
                mFacebookTextView.setText(ResourceUtil.getResourceString(mContext, "PersonHomeFragment_bind"));
                mFacebookTextView.setTextColor(getResources().getColor(ResourceUtil.getResourceId(mContext, "lib_personhome_bind", "color")));
            }
        }
    }

    private void uploadAvatar(Intent data) {
        // data must be non-null here, and onActivityResult calls this only for RESULT_OK with
        // request code 10.
        String filePath = data.getStringExtra("save-path");
        Logger.debug("filePath:" + filePath);
        mCorePlatform.uploadAvatar(mContext, filePath);
    }

    @Override
    public void onAccountDataUpdate(Account account) {
        // Called by AccountManager while the fragment is registered, from onInitData until
        // onDetach. It keeps the account for the click handlers and refreshes the views.
        mAccount = account;
        setViewData(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Code 10 carries the saved image path to upload,
        // and any other code goes to PhotoSelectHelper. AccountActivity forwards code 10, along
        // with a few others, directly to the visible fragment.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                uploadAvatar(data);
            } else {
                mPhotoSelect.onActivityResult(requestCode, data);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addListener call in onInitData, so a detached fragment no longer receives
        // account updates.
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        // The mAccount and mPhotoSelect values set here are used by setViewData in onInitView and
        // by the avatar click handler.
        AccountManager.getInstance().addListener(this);
        mAccount = mCorePlatform.getAccount(mContext);
        mPhotoSelect = new PhotoSelectHelper(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "PersonHomeFragment_title"));
    }

    @Override
    protected View onInitView(View parent) {
        // The views are filled from mAccount before the handlers are attached, and a null account
        // leaves the freshly inflated views as they are.
        View view = mActivity.getLayoutInflater().inflate(ResourceUtil.getResourceId(mContext, "lib_fragment_person_home", "layout"), null);
        ViewInjector.inject(this, view);

        // 刷新用户界面
        setViewData(mAccount);
        // 用户事件绑定
        setViewActions();
        return view;
    }
}
