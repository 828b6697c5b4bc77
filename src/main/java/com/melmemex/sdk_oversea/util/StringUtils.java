package com.melmemex.sdk_oversea.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * String checks used by the account screens and the API client.
 */
public final class StringUtils {
    /** local@domain.tld: no spaces, one @, a dotted domain ending in at least two letters. */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    /** An account name is an email address (RegisterFragment_2 asks for one). */
    public static boolean isValidAccount(String account) {
        return isEmail(account);
    }

    /**
     * The file path of a file:// (or scheme-less) uri. A content:// uri has no path without a
     * ContentResolver, so its full text is returned; CropImageActivity opens such a value through
     * its own resolver. Null for null.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.toString();
        }
        return uri.getPath();
    }
}
