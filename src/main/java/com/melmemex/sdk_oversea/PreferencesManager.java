/*
 * Static accessors over two private SharedPreferences files: one for app settings (app info,
 * service URLs, push registration, guest pay and display flags, age limit, nonage reminder) and
 * one for the device id. Each method opens its file by name on every call, most through the
 * application context. Getters fall back to defaults when a key is missing: empty strings for
 * URLs, push id and device id, 0 for push app version, true for guest pay, false for the loaded
 * and reminder flags.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmemex.sdk_oversea.bean.AppInfo;
import com.melmemex.sdk_oversea.bean.AppUrl;
import com.melmemex.sdk_oversea.bean.LimitAge;
import com.melmemex.sdk_oversea.util.Logger;

/**
 * All writes use commit, so they finish before the call returns.
 */
public final class PreferencesManager {
    /**
     * The instance holds no state; every method is static.
     */
    public static final PreferencesManager INSTANCE = new PreferencesManager();
    private static final String PREFERENCE_APP_INFO = "preference_app_info";
    private static final String KEY_APP_ID = "key_app_id";
    private static final String KEY_APP_KEY = "key_app_key";
    private static final String KEY_APP_CHANNEL_ID = "key_app_channel_id";
    private static final String KEY_APP_GCM_REG_ID = "KEY_GCM_REG_ID";
    private static final String KEY_APP_GCM_APP_VERSION = "KEY_GCM_APP_VERSION";

    private static final String DEVICE_INFO_PREFERENCE = "oversea_preference_device_info";
    private static final String ANDROID_ID = "oversea_preference_device_android_id";

    private PreferencesManager() {
    }

    /**
     * One key per language, e.g. lang "en" gives "key_app_not_remind_nonage_verifyen", so the
     * choice is remembered separately for each language.
     */
    private static String notRemindNonageKey(String lang) {
        return "key_app_not_remind_nonage_verify" + lang;
    }

    public static AppInfo getAppInfo(Context context)
    {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE);
        AppInfo appInfo = null;

        // The presence of KEY_APP_ID alone decides that app info exists; a missing key then reads
        // as null and a missing channel as 0. Otherwise null is returned, which
        // CorePlatform.initAppInfo reports as false.
        if (preferences.contains(KEY_APP_ID)) {
            appInfo = new AppInfo();
            appInfo.setAppId(preferences.getInt(KEY_APP_ID, 0));
            appInfo.setAppKey(preferences.getString(KEY_APP_KEY, null));
            appInfo.setChannelId(preferences.getInt(KEY_APP_CHANNEL_ID, 0));
        }

        return appInfo;
    }

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the passed context directly rather than the application context, but opens the same
     * file, so readers see the values.
     */
    public static void saveAppInfo(Context context, AppInfo appInfo)
    {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit();

        editor.putInt(KEY_APP_ID, appInfo.getAppId());
        editor.putString(KEY_APP_KEY, appInfo.getAppKey());
        editor.putInt(KEY_APP_CHANNEL_ID, appInfo.getChannelId());
        editor.commit();
    }

    public static void setNotRemindNonageVerify(Context context, String currentLang)
    {
        // Sets the flag only for the given language; nothing in this class clears it.
        context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit().putBoolean(notRemindNonageKey(currentLang), true).commit();
    }

    public static boolean isNotRemindNonageVerify(Context context, String currentLang) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getBoolean(notRemindNonageKey(currentLang), false);
    }

    /**
     * Reads any boolean from the app-info file, e.g. "key_is_temp_account_show", which
     * saveTempAccountShow writes and which has no dedicated getter.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void saveAppUrls(Context context, AppUrl appUrl)
    {
        // With a null context or appUrl the call only logs and writes nothing.
        if ((context != null) && (appUrl != null)) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit();

            // These literal keys must match the ones read by getCsUrl, getAssessUrl and getBbsUrl.
            editor.putString("KEY_APP_CS_URL", appUrl.getCsUrl());
            editor.putString("KEY_APP_ASSESS_URL", appUrl.getAssessUrl());
            editor.putString("KEY_APP_BBS_URL", appUrl.getBbsUrl());
            editor.commit();
        } else {
            Logger.debug("PreferencesManager", "PreferencesManager : setAppUrl() error:  context or appUrl is null !!");
        }
    }

    public static String getCsUrl(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getString("KEY_APP_CS_URL", "");
    }

    public static String getAssessUrl(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getString("KEY_APP_ASSESS_URL", "");
    }

    public static String getBbsUrl(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getString("KEY_APP_BBS_URL", "");
    }

    public static void saveGcmRegistration(Context context, String regId, int appVersion)
    {
    	SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit();

        // Id and app version are committed together, so a reader never sees one updated without
        // the other.
        editor.putString(KEY_APP_GCM_REG_ID, regId);
        editor.putInt(KEY_APP_GCM_APP_VERSION, appVersion);
        editor.commit();
    }

    public static String getGcmRegId(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getString(KEY_APP_GCM_REG_ID, "");
    }

    public static int getGcmAppVersion(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getInt(KEY_APP_GCM_APP_VERSION, 0);
    }

    public static void saveTempUserPayEnabled(Context context, Boolean isEnabled)
    {
        // The Boolean is unboxed, so passing null throws NullPointerException.
        context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit().putBoolean("key_app_can_temp_user_pay", isEnabled.booleanValue()).commit();
    }

    public static boolean isTempUserPayEnabled(Context context)
    {
        // Defaults to true, so guest pay is allowed until a value is saved.
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getBoolean("key_app_can_temp_user_pay", true);
    }

    public static void saveTempAccountShow(Context context, boolean isShow)
    {
    	SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_is_temp_account_show", isShow);
        editor.commit();
    }

    public static boolean saveAgeLimit(Context context, LimitAge limitAge)
    {
        // Writes the loaded flag and the age in one commit and returns whether the commit
        // succeeded.
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit().putBoolean("key_app_age_limit_loaded", true).putInt("key_app_age_limit_value", limitAge.getAge()).commit();
    }

    public static boolean isAgeLimitLoaded(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getBoolean("key_app_age_limit_loaded", false);
    }

    public static LimitAge getAgeLimit(Context context)
    {
        // Yields -1 when never saved; isAgeLimitLoaded tells this apart from a saved value.
        int age = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE).getInt("key_app_age_limit_value", -1);

        return new LimitAge(age);
    }

    public static void saveAndroidId(Context context, String androidId)
    {
    	// The device id lives in its own preference file, apart from app info.
    	SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(DEVICE_INFO_PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putString(ANDROID_ID, androidId);
        editor.commit();
    }

    public static String getAndroidId(Context context) {
        return context.getApplicationContext().getSharedPreferences(DEVICE_INFO_PREFERENCE, Context.MODE_PRIVATE).getString(ANDROID_ID, "");
    }
}
