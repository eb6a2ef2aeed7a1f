/*
 * Opens the app's OrmLite database helper and starts a background purge of feed entities.
 * isAutoInit reports false. doOnCreate takes the version and name from the system config, or a
 * random name in test mode, installs a helper factory into SingletonOpenHelperManager, and obtains
 * the helper from it. doOnDestroy cancels the purge task, releases the helper and clears OrmLite's
 * DAO cache. Test mode is read only inside doOnCreate, so setTestMode must come before creation to
 * change the database used.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.feed.FeedEntityPurgerTask;
import com.cyvotia.app702455.orm.CyvoTiaOrmLiteSqliteOpenHelper;
import com.cyvotia.app702455.orm.SingletonOpenHelperManager;
import com.cyvotia.app702455.util.Base64;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

public class ORMSystem extends BaseSystem {
    private OrmLiteSqliteOpenHelper helper;
    private FeedEntityPurgerTask purger = null;

    private int dbVersion;
    private String dbName;

    private boolean testMode = false;

    @Override
    public boolean isAutoInit() {
        return false;
    }

    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        // Defaults are version 1 and name "cyvotia.db" when the config lacks these keys.
        this.dbVersion = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("db.version", 1);
        if(testMode) {
            // Base64 of a Math.random() string, giving a fresh database name on each test-mode
            // creation so test runs do not open the configured file.
            dbName = Base64.encodeBytes(String.valueOf(Math.random()).getBytes());
        }
        else {
            dbName = SystemManager.getInstance().getConfigSystem().getSysConfig().getStringProperty("db.name", "cyvotia.db");
        }
        // The anonymous factory reads the dbName and dbVersion fields when getHelper is called,
        // which is after both are set above.
        OpenHelperManager.SqliteOpenHelperFactory helperFactory = new OpenHelperManager.SqliteOpenHelperFactory() {
            @Override
            public OrmLiteSqliteOpenHelper getHelper(Context context) {
                return new CyvoTiaOrmLiteSqliteOpenHelper(context, dbName, null, dbVersion);
            }
        };
        // The factory is installed before getHelper so the helper is built with the name and
        // version chosen above.
        SingletonOpenHelperManager.getInstance().setFactory(helperFactory);
        helper = SingletonOpenHelperManager.getInstance().getHelper(context);
        if(helper != null && !testMode) {
            // Cancels a purge task left from an earlier doOnCreate so that this system keeps at
            // most one it started.
            if(purger != null) {
                purger.cancel(true);
            }
            purger = new FeedEntityPurgerTask();
            purger.execute(context);
        }
        // Creation succeeds only when a helper was obtained; the purge task is started only in
        // that case and never in test mode.
        return helper != null;
    }

    @Override
    protected void doOnDestroy(Context context) throws Exception {
        // Failures while cancelling or releasing go to ErrorHandler instead of aborting destroy,
        // and the finally block clears cached DAOs in every case.
        try {
            if(purger != null) {
                purger.cancel(true);
                purger = null;
            }
            SingletonOpenHelperManager.getInstance().release();
        }
        catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        finally {
            DaoManager.clearCache();
        }
        super.doOnDestroy(context);
    }

    public final String getDbName() {
        return dbName;
    }

    public final int getDbVersion() {
        return dbVersion;
    }

    public final OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }

    public final boolean isTestMode() {
        return testMode;
    }

    /**
     * Affects only the next doOnCreate; an open helper keeps its database.
     */
    public final void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
