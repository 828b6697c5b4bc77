/*
 * Handles notification-click broadcasts for the host app. Only the action made of the package name
 * plus ".action.notification.CLICK" is acted on. Its bundle extra supplies id, title, message and
 * ext. The id is reported to the server in a background AsyncTask, and the subclass's
 * onNotificationClicked gets the other three values right away.
 */
package com.melmemex.sdk_oversea.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.util.Logger;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	
	public static final String TAG = "test";
	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.debug(TAG, "PushMessageReceiver Receive intent: \r\n" + intent);
		String action = intent.getAction();
		if (action.equals(context.getPackageName() + ".action.notification.CLICK")) {
			final Bundle bundle = intent.getBundleExtra("PUSH_EXTRA_NOTIFICATION_RESULT");
			// A click intent without this bundle is dropped with no report and no callback.
			if (null != bundle) {
            	// The report is only started here and runs asynchronously, so the callback on the
            	// next line can finish before it.
            	new ClickReportTask(context, bundle.getString("id")).execute();
				onNotificationClicked(context, bundle.getString("title"), bundle.getString("message"), bundle.getString("ext"));
			}
        }
	}
	
	/**
	 * 推送消息点击事件
	 * @param title
	 * @param content
	 * @param ext
	 */
	public abstract void onNotificationClicked(final Context context, String title, String content, String ext);
	
	private final class ClickReportTask extends AsyncTask {
		
		private Context context;
		private String notificationId;
		
		public ClickReportTask(Context context,  String notificationId) {
			this.context = context;
			this.notificationId = notificationId;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// The platform singleton gets this receiver's context before ApiClient is built.
			CorePlatform.getInstance().setContext(this.context);
			ApiClient client = new ApiClient(context);
			return client.clickPushMsg(notificationId);
		}
		
	}

}
