/*
 * Registers the device with Google Cloud Messaging and reuses the stored registration id until the
 * app's version code changes. register checks Play Services, then loads the saved id and the
 * version code it was saved under. A missing id or a changed version empties regId, and only then
 * does a background RegisterTask ask the service for a new id from senderId and save it with the
 * current version code. The singleton's fields are shared between register and the task thread.
 */
package com.melmemex.sdk_oversea.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.util.Logger;

import java.io.IOException;

public final class GcmRegistrar {
	
	private GoogleCloudMessaging gcm;	//Google Cloud Messaging 的实例
	private Context appContext;
	String senderId;	//项目编号
	
	private String regId;
	
	private static final GcmRegistrar instance = new GcmRegistrar();
	
	public static GcmRegistrar getInstance() {
        return instance;
    }
	
	private GcmRegistrar() {
	}

	/**
	 * 获取application的versionCode
	 * @param context
	 * @return
	 */
	private static int getAppVersionCode(Context context) {
		// Reads the versionCode of this app's own package. A NameNotFoundException is rethrown
		// unchecked, so callers get no fallback value; RegisterTask catches only IOException, so
		// such a failure would leave its run after the finally block.
		try {
            PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * 开始注册
	 * @param context
	 * @param senderId
	 */
	public final void register(Context context, String senderId) {
		// senderId and the application context are kept in fields because RegisterTask reads them
		// later on another thread; the application context is stored rather than the caller's
		// context.
		this.senderId = senderId;
		this.appContext = context.getApplicationContext();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
		Logger.info("GCMHelper", "checkPlayServices resultCode :" + resultCode );
		boolean isCheckOk = true;
	    // Any result other than SUCCESS, recoverable or not, is only logged and ends registration
	    // here; no error dialog is shown.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	Logger.info("GCMHelper", "checkPlayServices isUserRecoverableError :" + resultCode);
	        } else {
	        	Logger.info("GCMHelper", "This device is not supported.");
	        }
	        isCheckOk = false;
	    }
	    if (isCheckOk) {
	    	gcm = GoogleCloudMessaging.getInstance(appContext);
	    	regId = PreferencesManager.getInstance().getGcmRegId(appContext);
		    if (TextUtils.isEmpty(regId)) {
		    	Logger.info("GCMHelper", "Registration id not found.");
		    	regId = "";
		    } else {
		    	int registeredVersion = PreferencesManager.getInstance().getGcmAppVersion(appContext);
		    	int currentVersion = getAppVersionCode(appContext);
		    	// Example: an id saved under version 5 while the app is now at 6 is discarded, so
		    	// a new id is requested.
		    	if (registeredVersion != currentVersion) {
			    	Logger.info("GCMHelper", "App version changed.");
			    	regId = "";
			    }
		    }
		    Logger.debug("GCMHelper", "mRegId :" + regId);
		    // A cached id that passed the checks above makes no network call and starts no thread.
		    if (TextUtils.isEmpty(regId)) {
				new Thread(new RegisterTask()).start();
			}
	    }
	}

	private final class RegisterTask implements Runnable {

		@Override
		public final void run() {
			// One registration at a time: a second task waits, so no run closes the client another uses.
			synchronized (GcmRegistrar.this) {
				try {
					// gcm is null after any earlier run because its finally block clears the
					// field.
					if(gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(appContext);
					}
					//向GCM服务器注册设备，参数为项目号
					regId = gcm.register(senderId);
					Logger.debug("GCMHelper", "Device registered, registration ID=" + regId);
					//保存注册ID和应用版本号
					PreferencesManager.getInstance().saveGcmRegistration(appContext, regId, getAppVersionCode(appContext));
				
				} catch (IOException ex) {
					// Nothing is saved on failure, so the next register call finds no id and tries
					// again.
					String msg = "Error :" + ex.getMessage();
					Logger.error("GCMHelper", "register fail!\n" + msg);
				} finally {
					// The client is closed after every attempt, successful or not. It is nulled so
					// the next task gets a new instance.
					if(gcm != null) {
						gcm.close();
						gcm = null;
					}
				}
			}
		}
		
	}
	
}
