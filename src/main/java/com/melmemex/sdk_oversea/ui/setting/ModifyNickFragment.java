/*
 * Lets the user edit the current account's nickname and submit it. onInitView fills the field from
 * the account that onInitData fetched, so it relies on that having run first. Tapping confirm
 * checks the network, validates the trimmed text and then runs an AccountManager.ModifyNickTask
 * whose callback leaves the page on success. The save and restore hooks carry the typed text
 * across a configuration change through savedNick.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.ViewInjector;

/**
 * 修改昵称页面
 */
public class ModifyNickFragment extends BaseFragment {

    /**
     * Fetched once in onInitData; supplies the nickname used to fill the field and for the
     * unchanged-name check.
     */
    private Account account;

    @Descriptor(value = "id", name = "lib_nick")
    private EditText nickEditText;
    /**
     * Holds the typed text while the view is rebuilt; set to "" rather than left as it was when
     * the field is empty.
     */
    private String savedNick;

    @Descriptor(value = "id", name = "lib_confirm")
    private TextView confirmButton;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The caller's flag is ignored, so the title bar is always shown.
        super.onInitTitle(true);
        mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext, "ModifyNickFragment_modify"));
    }

    @Override
    protected View onInitView(View rootView) {
        View v = mActivity.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(mContext, "lib_fragment_modify_nick", "layout"),
                null);
        ViewInjector.inject(this, v);

        // Fills the field only when a nickname exists, then puts the cursor after its last
        // character.
        if (!TextUtils.isEmpty(account.getNick())) {
            nickEditText.setText(account.getNick());
            nickEditText.setSelection(account.getNick().length());
        }

        // 当前View的事件处理都统一在这里处理
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  Tom " is checked and sent as "Tom".
                String nick = nickEditText.getText().toString().trim();
                // With no network the click does nothing at all, not even a toast.
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                    // 先验证参数合法性
                    boolean isParamsLegal = true;
                    // An empty or all-space name shows a toast and keeps the user on the page.
                    if (TextUtils.isEmpty(nick)) {
                        isParamsLegal = false;
                        ToastUtils.getInstance(mContext).showToast(ResourceUtil.getResourceString(mContext,
                                "ModifyNickFragment_nick_null"));
                    } else if (nick.equals(account.getNick())) {
                        // A name equal to the current one needs no request, so the page just
                        // closes.
                        isParamsLegal = false;
                        goBack();
                    }
                    if (isParamsLegal) {
                        // The task also receives the account, and the callback gets the result
                        // code when the task finishes.
                        AccountManager.ModifyNickTask task = new AccountManager.ModifyNickTask(
                                mContext, nick, account,  new EvdavanPlatform.OnAccountListener() {
                            @Override
                            public void onCallBack(int retCode) {
                                // Only success leaves the page; any other code keeps the
                                // user here with the typed nick.
                                switch (retCode) {
                                    case ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS:
                                        goBack();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        task.execute();
                        return;
                    }
                }
            }
        });
        return v;
    }

    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Writes back whatever saveDataBeforeConfigurationChanged stored, including an empty
        // string.
        nickEditText.setText(savedNick);
    }

    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // The untrimmed text is kept, so the user's spacing survives the rebuild.
        String temp = nickEditText.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            savedNick = temp;
        } else {
            savedNick = "";
        }
    }

}
