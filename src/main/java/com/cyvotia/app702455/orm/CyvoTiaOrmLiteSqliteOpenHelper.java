/*
 * Creates and upgrades the app's SQLite database by running named SQL script files through
 * SqlLiteRunner, which gets the stored context so it can read them. A new database runs the create
 * script and then the update script. A version bump runs the update script alone. Script failures
 * go to ErrorHandler and do not stop the open.
 */
package com.cyvotia.app702455.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app702455.error.DBException;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.sql.SqlLiteRunner;
import com.cyvotia.app702455.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class CyvoTiaOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper
{
    private static final String SCRIPT_CREATE_NAME = "db_create.xml";
    private static final String SCRIPT_UPDATE_NAME = "db_update.xml";

    private Context context;
    private String databaseName;

    public CyvoTiaOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion)
    {
        super(context, databaseName, factory, databaseVersion);
        this.context = context;
        this.databaseName = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source)
    {
        LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper creating DB " + databaseName);
        SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_CREATE_NAME);
        try
        {
            runner.execute(context);
        }
        catch (DBException e)
        {
            ErrorHandler.handleException(e);
        }

        // Passing 0 to 1 gives a new database the update script too, so fresh and upgraded
        // databases end with the same changes; the update still runs if the create script failed.
        onUpgrade(db, source, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion)
    {
        LogSystem.getLogger().info("CyvoTiaOrmLiteSqliteOpenHelper onUpgrade");
        // Equal or lower versions run no script.
        if (newVersion > oldVersion)
        {
            SqlLiteRunner runner = new SqlLiteRunner(db, SCRIPT_UPDATE_NAME);
            try
            {
                runner.execute(context);
            }
            catch (DBException e)
            {
                ErrorHandler.handleException(e);
            }
        }
    }
}
