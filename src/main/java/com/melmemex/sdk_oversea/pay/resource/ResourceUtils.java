/*
 * Looks up resources by name in the app's own package; getString first resolves a string id, then
 * loads its text.
 */
package com.melmemex.sdk_oversea.pay.resource;

import android.content.Context;

public final class ResourceUtils {

	public static int getResourceId(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id;
	}

	public static String getString(Context context, String key) {
		String string = context.getResources().getString(getResourceId(context, key, "string"));
		return string;
	}

}
