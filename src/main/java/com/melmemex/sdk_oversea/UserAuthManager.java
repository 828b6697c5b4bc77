/*
 * Runs the login flows against the server and records successful logins. On success each flow
 * builds an Account from the returned UserInfo and saves it through AccountManager.saveAccount,
 * which marks it current in memory and in the database. Password, guest and stored-token logins
 * all confirm the session with validateSession before saving. The Short results follow the state
 * codes above, and autoLogin falls back to checkLoginState to report whether saved accounts exist.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.UserInfo;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.db.DatabaseManager;

import java.util.List;

// Login states: 0 failed, 1 logged in, 2 saved accounts exist, 3 no saved accounts
public final class UserAuthManager {
    private static final UserAuthManager INSTANCE = new UserAuthManager();

    private UserAuthManager() {
    }

    public static BaseResult<UserInfo> loginWithToken(Context context, long userId, String sessionId)
    {
        ApiClient apiClient = new ApiClient(context);
        BaseResult baseResult = apiClient.validateSession(userId, sessionId);
        // Code 0 means success; the result is returned unchanged so the caller can read its
        // message.
        if (baseResult.getCode() == 0) {
            Account account = Account.newAccountByUserInfo((UserInfo)baseResult.getResult());
            AccountManager.saveAccount(context, account);
        }
        return baseResult;
    }

    public static BaseResult<UserInfo> loginWithPassword(Context context, String userName, String password)
    {
        ApiClient apiClient = new ApiClient(context);
        BaseResult baseResult = apiClient.secureLogin(userName, password);
        if (baseResult.getCode() == 0) {
            // On success the secureLogin result is replaced by the session result, so the caller
            // receives validateSession's code and data; a failed secureLogin result is returned as
            // is.
            baseResult = apiClient.validateSession(((UserInfo)baseResult.getResult()).getUserId(), ((UserInfo)baseResult.getResult()).getToken());
            if (baseResult.getCode() == 0) {
                Account account = Account.newAccountByUserInfo((UserInfo)baseResult.getResult());
                AccountManager.saveAccount(context, account);
            }
        }

        return baseResult;
    }

    public static UserAuthManager getInstance()
    {
        return INSTANCE;
    }

    public static Short autoLogin(Context context)
    {
        Account account = DatabaseManager.getInstance(context).getCurrentLoginAccount();

        boolean loginSuccess = false;
        // Only a stored current account with a non-empty token is checked with the server.
        if ((account != null) && (!TextUtils.isEmpty(account.getToken()))) {
            BaseResult baseResult = new ApiClient(context).validateSession(account.getUserId(),account.getToken());
            if (baseResult.getCode() == 0) {
                loginSuccess = true;
                account = Account.newAccountByUserInfo((UserInfo)baseResult.getResult());
                AccountManager.saveAccount(context, account);
            } else if (baseResult.getCode() != 10010) {
                DatabaseManager.getInstance(context).setTokenError(account);
            }

        }

        if (loginSuccess) {
            return Short.valueOf((short)1);
        }

        // Without a successful login the result is 2 or 3, never 0.
        return checkLoginState(context);
    }

    public static Short switchAccount(Context context, Account account) {
        return verifyAccount(context, account);
    }

    public static Short checkLoginState(Context context)
    {
        List accounts = DatabaseManager.getInstance(context).getAccountList();

        if ((accounts == null) || (accounts.isEmpty())) {
            return Short.valueOf((short)3);
        }

        return Short.valueOf((short)2);
    }

    private static Short verifyAccount(Context context, Account account)
    {
        short status = 0;
        
        ApiClient apiClient = new ApiClient(context);
        // The token comes from the database by user id, not from the passed account, and is then
        // set on it.
        String token = DatabaseManager.getInstance(context).getToken(account.getUserId());

        if (TextUtils.isEmpty(token)) {
            // With no stored token a guest account gets a fresh guest login, while any other
            // account returns 0.
            if (account.getPlatform() == Account.PLATFORM_TEMP) {
                status = guestLogin(context).shortValue();
            }
        }
        else {
            account.setToken(token);
            BaseResult baseResult = apiClient.validateSession(account.getUserId(),  account.getToken());
            if (baseResult.getCode() == 0) {
                Account newAccount = Account.newAccountByUserInfo((UserInfo)baseResult.getResult());
                AccountManager.saveAccount(context, newAccount);
                status = 1;
            } else if (account.getPlatform() == Account.PLATFORM_TEMP) {
                status = guestLogin(context).shortValue();
            }
            else if (baseResult.getCode() == 10004) {
                DatabaseManager.getInstance(context).setTokenError(account);
            }
        }

        return Short.valueOf(status);
    }

    public static Short loginCurrentAccount(Context context) {
        // Uses the stored guest account; when there is none a new guest login is made.
        Account account = DatabaseManager.getInstance(context).getTempAccount();

        if (account == null) {
            return guestLogin(context);
        }

        return verifyAccount(context, account);
    }

    /**
     * The guest is saved as current and marked platform -1, then the rows of any other guest
     * accounts are deleted, so the device keeps one guest.
     */
    private static Short guestLogin(Context context)
    {
        ApiClient apiClient = new ApiClient(context);

        BaseResult<UserInfo> baseResult = apiClient.tempLogin();
        boolean loginSuccess = false;

        if (baseResult.getCode() == 0) {
            BaseResult sessionResult = apiClient.validateSession(baseResult.getResult().getUserId(), baseResult.getResult().getToken());
            if (sessionResult.getCode() == 0) {
                loginSuccess =  true;
                // The account is built from tempLogin's UserInfo, not the session result, with the
                // platform forced to temp.
                Account account = Account.newAccountByUserInfo(baseResult.getResult());
                account.setPlatform(Account.PLATFORM_TEMP);
                AccountManager.saveAccount(context, account);
                DatabaseManager.getInstance(context).deleteTempAccount(account.getUserId());
            }
        }

        if (loginSuccess) {
            return Short.valueOf((short)1);
        }

        return Short.valueOf((short)0);
    }
}
