/*
 * Builds signed form-encoded POST requests to the SDK's HTTP API and parses the JSON replies into
 * typed BaseResult objects. Each public endpoint method fills a fresh parameter map and usually
 * finishes it with addCommonParams. That adds the app and channel IDs, a seconds timestamp, a
 * digested device fingerprint and a sign over all values. The map then goes to request, which
 * posts it through the shared HttpExecutor with an Accept-Language header and UrlParamsEncoder,
 * and parses the reply with the endpoint's TypeToken. getOrders signs without the common fields,
 * uploadHeadImg sends a file through the executor's upload call, and download fetches raw bytes by
 * GET.
 */
package com.melmemex.sdk_oversea.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.AppUrl;
import com.melmemex.sdk_oversea.bean.AvatarUpload;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.CompleteAccountRemind;
import com.melmemex.sdk_oversea.bean.LimitAge;
import com.melmemex.sdk_oversea.bean.OrderList;
import com.melmemex.sdk_oversea.bean.ShareParams;
import com.melmemex.sdk_oversea.bean.UserInfo;
import com.melmemex.sdk_oversea.util.CipherUtil;
import com.melmemex.sdk_oversea.util.FileNameUtils;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApiClient {
    /**
     * Application context derived from the constructor argument; it is read for the locale, system
     * services and preferences, and is passed to every HttpRequest.
     */
    private Context appContext;
    /**
     * One executor is shared by every call made through this client.
     */
    private HttpExecutor executor;

    /**
     * A null context leaves both fields null, so the request methods need a client built with a
     * real context.
     */
    public ApiClient(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            this.executor = new HttpExecutor();
        }
    }

    /**
     * Posts params to the full URL in path and parses the reply with typeToken. When the reply is
     * empty or parsing throws, the BaseResult created at the start is returned, so a failure shows
     * up as an empty result rather than as an exception.
     */
    private <T> BaseResult<T> request(String path, Map<String, String> params,
                                        TypeToken<BaseResult<T>> typeToken) {
        BaseResult<T> result = new BaseResult<>();
        HttpRequest httpRequest = new HttpRequest(appContext, path, HttpRequest.METHOD_POST, params);
        Map<String, String> headers = new HashMap<>();

        // The header comes from the app's configured locale: language "en" with country "US" gives
        // "en-US", while a locale with no country, such as plain "en", sends no header.
        Locale appLocale = appContext.getResources().getConfiguration().locale;
        String countryCode = appLocale.getCountry();
        String languageCode = appLocale.getLanguage();
        Logger.debug("Downloader", "countryCode=" + countryCode + "; languageCode=" + languageCode);
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(languageCode)) {
            headers.put("Accept-Language", languageCode.trim() + "-" + countryCode.trim());
        }
        httpRequest.setHeaders(headers);
        // The executor uses this encoder to turn the map into the request body, percent-encoding
        // values in UTF-8.
        HttpRequest.ParamsEncoder paramsEncoder = new UrlParamsEncoder(
                this, "UTF-8");
        httpRequest.setParamsEncoder(paramsEncoder);

        String response = executor.execute(httpRequest);
        // The response may carry session tokens, so only the path is logged
        Log.d("Downloader", path);
        if (!StringUtils.isEmpty(response)) {
            try {
                result = JsonParser.parse(response, typeToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adds the fields every signed call shares, then the sign. The sign covers all entries already
     * in the map, so callers must put their own params first, as each endpoint here does, and must
     * add none afterwards.
     */
    private void addCommonParams(Map<String, String> params) {
        params.put("appId", Integer.toString(CorePlatform.getInstance().getAppId()));
        params.put("channelId", Integer.toString(CorePlatform.getInstance().getChannelId()));
        // Unix time in whole seconds, not milliseconds.
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        Context context = appContext;
        StringBuilder uniqueString = new StringBuilder();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Known broken or missing Android IDs are replaced by a stored random one
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            Logger.debug("DeviceUtil", "Android ID do not get from system, so generate it");
            // A stored fallback is reused first, so the same value is kept across calls and
            // launches; a new one is made only when none is stored.
            androidId = PreferencesManager.getInstance().getAndroidId(context);
            if (TextUtils.isEmpty(androidId)) {
                SecureRandom random = new SecureRandom();
                // 64 random bits printed in hex, giving up to 16 digits; leading zero digits are
                // dropped, so it can be shorter.
                androidId = new BigInteger(64, random).toString(16);
                PreferencesManager.getInstance().saveAndroidId(context, androidId);
            }
        }
        Logger.debug("DeviceUtil", "Android ID is :" + androidId);
        uniqueString.append(androidId);
        String deviceId;
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Without the phone-state right (always so on current Android) there is no device ID.
            deviceId = null;
        }
        Logger.debug("DeviceUtil", "DeviceId=" + deviceId);
        // The device ID is used only when it is non-empty and is not one of the two zero
        // placeholders, and it is lowercased; otherwise it contributes nothing.
        uniqueString.append(!TextUtils.isEmpty(deviceId) && !deviceId.equals("000000000000000")
                && !deviceId.equals("0") ? deviceId.toLowerCase() : "");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        if (wifiManager == null) {
            macAddress = "";
        } else {
            // The MAC is normalised by dropping colons and uppercasing, so "aa:bb:cc:dd:ee:ff"
            // becomes "AABBCCDDEEFF"; an absent manager or an empty address contributes "".
            String rawMac = wifiManager.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(rawMac)) {
                macAddress = "";
            } else {
                String strippedMac = rawMac.replace(":", "");
                Logger.debug("DeviceUtil", "mac=" + strippedMac);
                macAddress = TextUtils.isEmpty(strippedMac) ? "" : strippedMac.toUpperCase();
            }
        }
        uniqueString.append(macAddress);
        // Android ID, device ID and MAC are concatenated in that order and digested, so only the
        // digest is sent, under the key "mac".
        params.put("mac", FileNameUtils.digest(uniqueString.toString()));
        String sign = signParams(params);
        params.put("sign", sign);
    }

    // Concatenates the values in key order plus the app key and digests the result
    private String signParams(Map<String, String> params) {
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        // String.compareTo is case-sensitive and puts uppercase before lowercase. The common keys
        // sort as appId, channelId, mac, t, and "thirdType" sorts before "token".
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, String> item : entries) {
            // Only values enter the string, not keys: appId 5, channelId 2, mac M and t 100 give
            // "52M100", followed by the app key.
            stringBuilder.append(item.getValue());
        }
        String appKey = CorePlatform.getInstance().getAppKey();
        // The app key is not put into params; it only enters the digested string, so the server
        // must hold the same key to check the sign.
        stringBuilder.append(appKey);
        return FileNameUtils.digest(stringBuilder.toString());
    }

    /**
     * Returns "" instead of throwing if UTF-8 were unsupported.
     */
    public static String urlDecode(String content) {
        String result = "";
        try {
            result = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pre-encodes free-text values before they enter the map, so the sign is computed over the
     * encoded form.
     */
    private static String urlEncode(String content) {
        String result = "";
        try {
            result = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends only the common fields, with no user ID or token.
     */
    public final BaseResult<UserInfo> tempLogin() {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/tempLogin.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<UserInfo> validateSession(long userId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(userId));
        params.put("token", token);
        // The stored device token is added only when present, and so is covered by the sign only
        // then.
        String deviceToken = PreferencesManager.getInstance().getGcmRegId(appContext);
        if (!StringUtils.isEmpty(deviceToken)) {
            params.put("deviceToken", deviceToken);
        }
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/sdkValidate.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> changeNickname(long userId, String token, String nickname) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(userId));
        params.put("token", token);
        // The nickname is encoded before addCommonParams runs, so the sign covers the encoded
        // text.
        params.put("nickname", urlEncode(nickname));
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/changeNickname.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> submitQuestion(long userId, String token, String serverId,
                                                   String roleId, String userEmail, String questionContent) {
        Map<String, String> params = new HashMap<String, String>();
        String encodedContent = urlEncode(questionContent);
        // The device name is the manufacturer and model joined by two spaces, encoded like the
        // question text; deviceType is fixed at "1".
        String encodedDeviceName = urlEncode(Build.MANUFACTURER + "  " + Build.MODEL);
        params.put("userId", userId + "");
        params.put("token", token);
        params.put("questionContent", encodedContent);
        params.put("userEmail", userEmail);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("deviceType", "1");
        params.put("deviceName", encodedDeviceName);
        params.put("sysVersion", Build.VERSION.RELEASE);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/submitQuestion.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Sends only the account's user ID and token plus the common fields, and parses the reply as a
     * CompleteAccountRemind.
     */
    public final BaseResult<CompleteAccountRemind> remindCompleteAccount(Account account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/remind.json";
        TypeToken<BaseResult<CompleteAccountRemind>> typeToken = new TypeToken<BaseResult<CompleteAccountRemind>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<OrderList> getOrders(Account account, int page, int pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint skips addCommonParams: only appId, userId, token, pageNo and pageSize are
        // signed, with no channelId, timestamp or device digest.
        params.put("appId", Integer.toString(CorePlatform.getInstance().getAppId()));
        params.put("userId", String.valueOf(account.getUserId()));
        params.put("token", account.getToken());
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        String sign = signParams(params);
        params.put("sign", sign);

        String uri = "https://sdk-api.example/m/charge/getOrders.json";
        TypeToken<BaseResult<OrderList>> typeToken = new TypeToken<BaseResult<OrderList>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> share(Account account, ShareParams shareParams) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        // thirdType is fixed at 1, as in unbindThirdAccount.
        params.put("thirdType", Integer.toString(1));
        params.put("comment", urlEncode(shareParams.getComment()));
        params.put("link", urlEncode(shareParams.getLink()));
        params.put("linkPicture", urlEncode(shareParams.getLinkPicture()));
        params.put("linkName", urlEncode(shareParams.getLinkName()));
        params.put("linkDescription", urlEncode(shareParams.getLinkDescription()));
        // linkCaption is optional and is sent and signed only when non-empty; the other link
        // fields are always encoded and sent.
        if (!StringUtils.isEmpty(shareParams.getLinkCaption())) {
            params.put("linkCaption", urlEncode(shareParams.getLinkCaption()));
        }

        addCommonParams(params);
        String uri = "https://sdk-api.example/api/share.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> changeBindEmail(Account account, String newEmail) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        // The old address comes from the Account object, not from the caller.
        params.put("oldEmail", account.getEmail());
        params.put("newEmail", newEmail);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/changeBindEmail.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<UserInfo> completeUser(Account account, String name, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("account", name);
        params.put("password", password);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/completeUser.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> sendEmailCaptcha(Account account, String newEmail, boolean isNew) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("email", newEmail);
        // Sent as the text "true" or "false".
        params.put("isNew", Boolean.toString(isNew));
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/sendEmailCaptcha.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> sendMailCaptchaForFindPwd(String mail) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mail);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/sendMailCptForFindPwd.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<UserInfo> secureRegister(String name, String password) {
        String key = CorePlatform.getInstance().getAppKey();
        // The app key must have at least 16 characters; otherwise this throws before any request
        // is built.
        if (TextUtils.isEmpty(key) || key.length() < 16) {
            throw new IllegalArgumentException("appKey is null or length < 16");
        }
        // Takes the key's last 16 characters, so a 20-character key uses the characters at indices
        // 4 to 19.
        String aesKey = key.substring(key.length() - 16, key.length());
        // Ciphertext bytes are Base64-encoded with NO_WRAP, so no line breaks enter the form value
        // or the sign.
        String nameEncrypted = Base64.encodeToString(CipherUtil.encrypt(name, aesKey), Base64.NO_WRAP);
        String pwdEncrypted = Base64.encodeToString(CipherUtil.encrypt(password, aesKey), Base64.NO_WRAP);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", nameEncrypted);
        params.put("password", pwdEncrypted);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/secureRegister.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Sends only the common fields and parses the reply as an AppUrl.
     */
    public final BaseResult<AppUrl> getAppUrl() {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/getAppUrl.json";
        TypeToken<BaseResult<AppUrl>> typeToken = new TypeToken<BaseResult<AppUrl>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<LimitAge> getAgeLimit(long userId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        params.put("token", token);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/getAgeLimit.json";
        TypeToken<BaseResult<LimitAge>> typeToken = new TypeToken<BaseResult<LimitAge>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> unbindThirdAccount(Account account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("thirdType", Integer.toString(1));
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/unbindThirdAccount.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Uses the executor's upload call instead of request, sending params with the file at filePath
     * under the form field "avatar". No Accept-Language header or UrlParamsEncoder is set here.
     * The reply falls back to an empty result in the same way as in request.
     */
    public final BaseResult<AvatarUpload> uploadHeadImg(Account account, String filePath) {
        BaseResult<AvatarUpload> result = new BaseResult<>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        addCommonParams(params);
        String uri = "https://sdk-api.example/api/uploadHeadImg.json";
        String responseStr = executor.upload(uri, params, "avatar", filePath);
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                result = JsonParser.parse(responseStr, new TypeToken<BaseResult<AvatarUpload>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final BaseResult<Object> changePassword(Account account, String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/changePwd.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> clickPushMsg(String msgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msgId", msgId);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/clickPushMsg.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Uses the same key check and encryption as secureRegister, posted to the login endpoint.
     */
    public final BaseResult<UserInfo> secureLogin(String name, String password) {
        String key = CorePlatform.getInstance().getAppKey();
        if (TextUtils.isEmpty(key) || key.length() < 16) {
            throw new IllegalArgumentException("appKey is null or length < 16");
        }
        String aesKey = key.substring(key.length() - 16, key.length());
        String nameEncrypted = Base64.encodeToString(CipherUtil.encrypt(name, aesKey), Base64.NO_WRAP);
        String pwdEncrypted = Base64.encodeToString(CipherUtil.encrypt(password, aesKey), Base64.NO_WRAP);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", nameEncrypted);
        params.put("password", pwdEncrypted);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/secureLogin.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> removeUser(Account account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        // As in validateSession, the device token is included only when one is stored.
        String deviceToken = PreferencesManager.getInstance().getGcmRegId(appContext);
        if (!StringUtils.isEmpty(deviceToken)) {
            params.put("deviceToken", deviceToken);
        }
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/removeUser.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> validEmailCaptcha(Account account, String newEmail, String captcha) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("email", newEmail);
        params.put("captcha", captcha);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/validEmailCaptcha.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> validMailCaptchaForFindPwd(String email, String captcha) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("captcha", captcha);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/validMailCptForFindPwd.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    public final BaseResult<Object> bindEmailWithPwd(Account account, String email, String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Long.toString(account.getUserId()));
        params.put("token", account.getToken());
        params.put("email", email);
        params.put("password", pwd);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/bindEmailWithPwd.json";
        TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Sends the email and new password with the common fields, and parses the reply as UserInfo.
     */
    public final BaseResult<UserInfo> resetPwdByMail(String email, String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("newPassword", newPwd);
        addCommonParams(params);

        String uri = "https://sdk-api.example/api/resetPwdByMail.json";
        TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
        };
        return request(uri, params, typeToken);
    }

    /**
     * Issues a GET on a full URL with no params, headers, sign or parsing, and returns whatever
     * bytes the executor yields.
     */
    public final byte[] download(String url) {
        HttpRequest httpRequest = new HttpRequest(appContext, url, HttpRequest.METHOD_GET, null);
        return executor.downloadBytes(httpRequest);
    }

}
