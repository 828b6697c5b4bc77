/*
 * Reads and writes token rows, each tied to a user id and an app id, through ORMLite builders on
 * one RuntimeExceptionDao. getToken and updateToken match the app id that CorePlatform reports at
 * call time. deleteByUserAndApp takes the app id as an argument, and addToken stores whatever app
 * id the row carries.
 */
package com.melmemex.sdk_oversea.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.bean.UserToken;

import java.sql.SQLException;

public final class UserTokenDao {

    private DatabaseHelper databaseHelper;
    private RuntimeExceptionDao<UserToken, Integer> tokenDao;

    public UserTokenDao(DatabaseHelper helper) {
        this.databaseHelper = helper;

        if (tokenDao == null) {
            tokenDao = this.databaseHelper.getRuntimeExceptionDao(UserToken.class);
        }
    }


    /**
     * Removes only the token for this app id and keeps any tokens stored for the same user under
     * other app ids.
     */
    public final int deleteByUserAndApp(long userId, int appId) throws SQLException {
        DeleteBuilder<UserToken, Integer> builder = tokenDao.deleteBuilder();
        builder.where().eq(UserToken.USER_ID, userId).and().eq(UserToken.APP_ID, appId);
        return builder.delete();
    }

    /**
     * Returns the number of rows changed; 0 means the user has no token for the current app id.
     */
    public final int updateToken(long userId, String token) throws SQLException {
        UpdateBuilder<UserToken, Integer> builder = tokenDao.updateBuilder();
        builder.updateColumnValue(UserToken.TOKEN, token).where().eq(UserToken.USER_ID, userId).and().eq(UserToken.APP_ID, CorePlatform.getInstance().getAppId());
        return builder.update();
    }

    public final int addToken(UserToken token) {
        return tokenDao.create(token);
    }

    /**
     * Returns the first matching row, or null. A user whose tokens are stored only under other app
     * ids gets null.
     */
    public final UserToken getToken(long userId) throws SQLException {
        QueryBuilder<UserToken, Integer> builder = tokenDao.queryBuilder();
        builder.where().eq(UserToken.USER_ID, userId).and().eq(UserToken.APP_ID, CorePlatform.getInstance().getAppId());
        return builder.queryForFirst();
    }
}
