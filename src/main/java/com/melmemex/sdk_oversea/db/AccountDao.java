/*
 * Builds ORMLite queries, updates and deletes over the account table, picking rows by user id or
 * by the current-login, last-login and platform flags. Each method makes a fresh builder from the
 * one RuntimeExceptionDao taken from the helper passed in, runs it at once, and returns the rows
 * affected or the rows found. DatabaseManager creates these instances and calls them between its
 * openDatabase and closeDatabase. It wraps multi-step changes in its own transactions, because
 * these methods open none.
 */
package com.melmemex.sdk_oversea.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.bean.Account;

import java.sql.SQLException;
import java.util.List;

public final class AccountDao {
    private DatabaseHelper databaseHelper;
    /**
     * Typed DAO for Account rows with Integer ids. Its direct calls such as create throw unchecked
     * exceptions, while the builders it hands out still declare SQLException.
     */
    private RuntimeExceptionDao<Account, Integer> accountDao;

    public AccountDao(DatabaseHelper helper) {
        this.databaseHelper = helper;

        if (accountDao == null) {
            accountDao = this.databaseHelper.getRuntimeExceptionDao(Account.class);
        }
    }

    /**
     * Deletes every account row for the user and returns how many were removed, where 0 means no
     * row matched. The user's tokens stay, and the caller has to remove them.
     */
    public final int deleteByUserId(long userId) throws SQLException {
        DeleteBuilder<Account, Integer> builder = accountDao.deleteBuilder();
        builder.where().eq(Account.USER_ID, userId);
        return builder.delete();
    }

    public final int updateNick(long userId, String nick) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.NICK_NAME, nick).where().eq(Account.USER_ID, userId);
        return builder.update();
    }

    /**
     * Inserts the row as given, flag columns included, and returns the count of rows created,
     * which is 1 on success.
     */
    public final int addAccount(Account account) {
        return accountDao.create(account);
    }

    /**
     * Returns the first row flagged as current login, or null when no row is flagged.
     */
    public final Account getCurrentLoginAccount() throws SQLException {
        QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
        builder.where().eq(Account.IS_CURRENT_LOGIN_ACCOUNT, Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        return builder.queryForFirst();
    }

    /**
     * Temporary-platform accounts are listed only when the preference is stored as true, since it
     * defaults to false here. Rows are sorted by ID descending, so IDs 3, 7 and 5 come back as 7,
     * 5, 3.
     */
    public final List<Account> getAccountList(Context context) throws SQLException {
        QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
        if (!PreferencesManager.getInstance().getBoolean(context, "key_is_temp_account_show",false)) {
            builder.where().ne(Account.PLATFORM, Account.PLATFORM_TEMP);
        }
        builder.orderBy(Account.ID, false);
        return builder.query();
    }

    public final int updateAvatar(long userId, String avatar) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.AVATAR, avatar).where().eq(Account.USER_ID, userId);
        return builder.update();
    }

    /**
     * Only clears: the current-login flag of every other user becomes false, while the given
     * user's row keeps the flag it already has. The second condition skips rows that are already
     * false, so the count covers only rows that changed.
     */
    public final int resetCurrentLoginAccount(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.IS_CURRENT_LOGIN_ACCOUNT, Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE)
                .where().ne(Account.USER_ID, account.getUserId()).and().eq(Account.IS_CURRENT_LOGIN_ACCOUNT, Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        return builder.update();
    }

    public final Account getTempAccount() throws SQLException {
        QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
        builder.where().eq(Account.PLATFORM, Account.PLATFORM_TEMP);
        return builder.queryForFirst();
    }

    /**
     * Finds an account flagged last-login but not current-login. Unlike getAccountList, the
     * preference defaults to true here, so temp accounts are dropped only when it is stored as
     * false.
     */
    public final Account getLastLoginAccount(Context context) throws SQLException {
        QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
        Where<Account, Integer> where = builder.where();
        where.eq(Account.IS_CURRENT_LOGIN_ACCOUNT, Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE).and().eq(Account.IS_LAST_LOGIN_ACCOUNT, Account.IS_LAST_LOGIN_ACCOUNT_TRUE);

        if (!PreferencesManager.getInstance().getBoolean(context, "key_is_temp_account_show",true)) {
            where.and().ne(Account.PLATFORM, Account.PLATFORM_TEMP);
        }
        return builder.queryForFirst();
    }

    /**
     * Lists the temp-platform accounts of every user except the given one.
     * DatabaseManager.deleteTempAccount deletes each account this returns.
     */
    public final List<Account> getTempAccountsExcluding(long userId) throws SQLException {
        QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
        builder.where().ne(Account.USER_ID, userId).and().eq(Account.PLATFORM, Account.PLATFORM_TEMP);
        return builder.query();
    }

    /**
     * Clears only the current-login flag. The last-login flag is set separately by
     * setLastLoginAccount.
     */
    public final int setLogout(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.IS_CURRENT_LOGIN_ACCOUNT, Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE)
                .where().eq(Account.USER_ID, account.getUserId());
        return builder.update();
    }

    /**
     * Marks the user as last login, then clears the flag on all other users, so afterwards at most
     * one user holds it. The return value counts only the first update: 0 means the user had no
     * row, and the second update still clears everyone else.
     */
    public final int setLastLoginAccount(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.IS_LAST_LOGIN_ACCOUNT, Account.IS_LAST_LOGIN_ACCOUNT_TRUE).where().eq(Account.USER_ID, account.getUserId());
        int result = builder.update();

        UpdateBuilder<Account, Integer> resetBuilder = accountDao.updateBuilder();
        resetBuilder.updateColumnValue(Account.IS_LAST_LOGIN_ACCOUNT, Account.IS_LAST_LOGIN_ACCOUNT_FALSE).where().ne(Account.USER_ID, account.getUserId());
        resetBuilder.update();

        return result;
    }

    /**
     * Copies only the email from the passed object onto the rows with its user id, and ignores the
     * other fields of the object. The facebook and platform updates below work the same way.
     */
    public final int updateEmail(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.EMAIL, account.getEmail()).where().eq(Account.USER_ID, account.getUserId());
        return builder.update();
    }

    public final int updateFacebook(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.FACEBOOK, account.getFacebook()).where().eq(Account.USER_ID, account.getUserId());
        return builder.update();
    }

    /**
     * Changing the platform to or from the temp value moves the account into or out of the temp
     * filters used by the list and lookup queries above.
     */
    public final int updatePlatform(Account account) throws SQLException {
        UpdateBuilder<Account, Integer> builder = accountDao.updateBuilder();
        builder.updateColumnValue(Account.PLATFORM, account.getPlatform()).where().eq(Account.USER_ID, account.getUserId());
        return builder.update();
    }
}
