/*
 * Shows a short toast with a clicked push notification's title, message and custom content, joined
 * by line breaks.
 */
package com.brimemex.projectx.jp;

import android.content.Context;
import android.widget.Toast;

import com.melmemex.sdk_oversea.gcm.PushMessageReceiver;

/**
 * 	谷歌推送
 *
 */
public class MyNotification extends PushMessageReceiver {
	@Override
	public void onNotificationClicked(Context context, String title,
			String message, String customContentString) {
		String notifyString = "onNotificationClicked :\n" + title + "\n" + message + "\n"
                + customContentString;
        Toast.makeText(context, notifyString, Toast.LENGTH_SHORT).show();  
	}
}
