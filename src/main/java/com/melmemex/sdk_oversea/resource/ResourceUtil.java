/*
 * Looks up the app's own resources by name at run time, resolving identifiers in the context's
 * package.
 */
package com.melmemex.sdk_oversea.resource;

import android.content.Context;

public final class ResourceUtil {
	
	public static int getResourceId(Context context, String name, String defType){
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	public static String getResourceString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int resourceId = getResourceId(context, name, "string");
		return context.getResources().getString(resourceId);
	}
	
}
