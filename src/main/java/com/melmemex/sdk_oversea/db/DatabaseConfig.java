/*
 * Holds the static settings that DatabaseHelper reads: a name prefix, which must be set before the
 * first helper is built, and the table classes that are created and dropped together.
 */
package com.melmemex.sdk_oversea.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.UserToken;

public final class DatabaseConfig extends OrmLiteConfigUtil {

    public static String databaseName;

    public static void setDatabaseName(String name) {
        databaseName = name;
    }

    public static Class<?>[] tableClasses = new Class<?>[] {Account.class, UserToken.class};
}
