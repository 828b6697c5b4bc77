/*
 * Singleton that keeps accounts and their per-app tokens consistent in the SQLite store. Each
 * public call opens the shared ORMLite helper through a reference count, delegates to AccountDao
 * or UserTokenDao, and closes the helper again, so nested calls reuse one connection. Steps that
 * must succeed together run inside a SQLiteDatabase transaction, which commits only if
 * setTransactionSuccessful is reached before endTransaction. SQLExceptions are logged and reported
 * as false or null instead of being thrown.
 */
package com.melmemex.sdk_oversea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melmemex.sdk_oversea.CorePlatform;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.UserToken;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库管理类
 */
public final class DatabaseManager {

    /**
     * Set together with database and both DAOs by openDatabase, and cleared by closeDatabase when
     * the count reaches zero. The DAO fields keep the old helper until the next open rebuilds
     * them.
     */
    private DatabaseHelper databaseHelper;
    private AccountDao accountDao;
    private UserTokenDao tokenDao;
    private static DatabaseManager instance;
    /**
     * Context used for the ORMLite helper and for preference reads. The constructor stores the
     * application context, and every later getInstance call replaces it with the context passed
     * in.
     */
    private static Context appContext;
    private SQLiteDatabase database;

    private DatabaseManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
            return instance;
        }
        appContext = context;
        return instance;
    }

    /**
     * 通过事务插入帐号和token, 保证原子性, 避免脏数据
     */
    private boolean saveAccount(Account account, UserToken userToken) {
        try {
            // openDatabase is counted, so the nested deleteAccount call raises the count to 2. Its
            // closeDatabase then drops it back to 1, which keeps the helper open for the inserts.
            openDatabase();
            database.beginTransaction();
            // Nested in this transaction, so a failed insert below also keeps the old row. It
            // removes any stored row for this user so the insert does not duplicate it.
            deleteAccount(account.getUserId());

            boolean addAccountFailed = accountDao.addAccount(account) <= 0;
            // Both inserts always run, even when the first one fails, because the results are
            // joined below with the non-short-circuit or.
            boolean addTokenFailed = tokenDao.addToken(userToken) <= 0;
            // Returning before setTransactionSuccessful makes endTransaction roll back the delete
            // and both inserts, so an account is never kept without its token.
            if (addAccountFailed | addTokenFailed) {
                return false;
            }

            // Runs only after both inserts succeed. It clears the current-login flag of all other
            // users in the same transaction.
            accountDao.resetCurrentLoginAccount(account);
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updateAccount : " + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return false;
    }

    /**
     * Counts open calls not yet matched by closeDatabase. Each openDatabase must be paired with a
     * closeDatabase in a finally block. For example, saveAccount takes the count to 1, the nested
     * deleteAccount takes it to 2, its close brings it back to 1, and saveAccount's close brings
     * it to 0, which releases the helper.
     */
    private int refCount;
    private synchronized void openDatabase() throws SQLException {
        refCount++;
        if (databaseHelper == null) {
            // OpenHelperManager keeps one helper per process with its own usage count, and
            // releaseHelper decrements that count.
            databaseHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
            database = databaseHelper.getWritableDatabase();
            accountDao = new AccountDao(databaseHelper);
            tokenDao = new UserTokenDao(databaseHelper);
        }
    }
    private synchronized void closeDatabase() {
        refCount--;
        if (refCount > 0) {
            return;
        }

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            database = null;
            databaseHelper = null;
        }
    }
    /**
     * Reads the account and then its token for the current app inside one transaction. An account
     * row without a token for this app id gives null, just as a missing row does. The token is
     * copied only onto the returned object, not written back to the table.
     */
    public final synchronized Account getCurrentLoginAccount() {
        Account currentAccount = null;
        try {
            openDatabase();
            database.beginTransaction();
            currentAccount = accountDao.getCurrentLoginAccount();
            if (currentAccount == null) {
                return null;
            }
            UserToken token = tokenDao.getToken(currentAccount.getUserId());
            if (token == null) {
                return null;
            }
            currentAccount.setToken(token.getToken());
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when getCurrentLoginAccount : " + e.getMessage());
            return null;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return currentAccount;
    }

    /**
     * Deletes the user's account rows, then their token for the current app id, in one
     * transaction. When no account row existed, the token is left alone and the result is false.
     */
    public final boolean deleteAccount(long userId) {
        try {
            openDatabase();
            database.beginTransaction();
            boolean result = accountDao.deleteByUserId(userId) > 0;

            if (result == false) {
                // Nothing was deleted; marked successful so an enclosing transaction still commits.
                database.setTransactionSuccessful();
                return false;
            }

            tokenDao.deleteByUserAndApp(userId, CorePlatform.getInstance().getAppId());
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when deleteAccount : " + e.getMessage());
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
    }

    public final boolean updateNickName(long userId, String nickname) {
        try {
            openDatabase();
            return accountDao.updateNick(userId, nickname) > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updateNickName : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Replaces the token stored for this user and the current app id while keeping the account
     * row. Later getToken calls therefore return the cleared value, not null.
     */
    public final boolean setTokenError(Account account) {
        try {
            openDatabase();
            return tokenDao.updateToken(account.getUserId(), "") > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when setTokenError : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns null on a database error but an empty list when no row matches. Temp accounts are
     * filtered by the preference read through appContext.
     */
    public final synchronized List<Account> getAccountList() {
        try {
            openDatabase();
            return accountDao.getAccountList(appContext);
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when getAccountList : " + e.getMessage());
            return null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes every temp-platform account except the given user's, each through deleteAccount in
     * its own transaction, so each deletion commits on its own. The result is true once the loop
     * finishes, whatever the individual deleteAccount calls returned.
     */
    public final boolean deleteTempAccount(long userID) {
        try {
            openDatabase();
            List<Account> accounts = accountDao.getTempAccountsExcluding(userID);
            for (Account a : accounts) {
                deleteAccount(a.getUserId());
            }
            return true;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when deleteTempAccount : " + e.getMessage());
        } finally {
            closeDatabase();
        }
        return false;
    }

    public final boolean updateAvatar(long userId, String avatar) {
        try {
            openDatabase();
            return accountDao.updateAvatar(userId, avatar) > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updateAvatar : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Builds the token row from the account's token field and the current app id, so tokens are
     * stored per user and app. saveAccount then replaces any stored account for the user in a
     * single transaction.
     */
    public final boolean addAccount(Account account) {
        UserToken userToken = new UserToken();
        userToken.setAppId(CorePlatform.getInstance().getAppId());
        userToken.setToken(account.getToken());
        userToken.setUserId(account.getUserId());

        boolean result = saveAccount(account, userToken);
        return result;
    }

    public final Account getTempAccount() {
        try {
            openDatabase();
            return accountDao.getTempAccount();
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when getTempAccount : " + e.getMessage());
            return null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * null covers both cases: no token stored for this user and app, and a database error.
     */
    public final String getToken(long userID) {
        try {
            openDatabase();
            UserToken token = tokenDao.getToken(userID);
            if (token == null) {
                return null;
            }
            return token.getToken();
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when getToken : " + e.getMessage());
            return null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Clears the current-login flag and, only when a row changed, makes this user the sole
     * last-login account, all in one transaction. If the second step throws, the first is rolled
     * back too. A user with no row returns false.
     */
    public final boolean setAccountLogout(Account account) {
        if (account == null) {
            return false;
        }
        try {
            openDatabase();
            database.beginTransaction();
            boolean result = accountDao.setLogout(account) > 0;
            if (result) {
                accountDao.setLastLoginAccount(account);
            }
            database.setTransactionSuccessful();
            return result;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when setAccountLogout : " + e.getMessage());
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return false;
    }

    /**
     * Same account-plus-token lookup as getCurrentLoginAccount, but for the account flagged
     * last-login and not current. The transaction is never marked successful, and only reads run
     * inside it.
     */
    public final Account getLastLoginAccount() {
        Account lastLoginAccount = null;
        try {
            openDatabase();
            database.beginTransaction();
            lastLoginAccount = accountDao.getLastLoginAccount(appContext);
            if (lastLoginAccount == null) {
                return null;
            }
            UserToken token = tokenDao.getToken(lastLoginAccount.getUserId());
            if (token == null) {
                return null;
            }
            lastLoginAccount.setToken(token.getToken());
            return lastLoginAccount;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when getLastLoginAccount : " + e.getMessage());
            return null;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Like the other single-field updates below, runs without a transaction. It returns true only
     * when at least one row with the user's id changed.
     */
    public final boolean updateEmail(Account account) {
        try {
            openDatabase();
            return accountDao.updateEmail(account) > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updateEmail : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

    public final boolean updateFacebook(Account account) {
        try {
            openDatabase();
            return accountDao.updateFacebook(account) > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updateFacebook : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

    public final boolean updatePlatform(Account account) {
        try {
            openDatabase();
            return accountDao.updatePlatform(account) > 0;
        } catch (SQLException e) {
            Log.e("DatabaseManager", "error when updatePlatform : " + e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
    }

}
