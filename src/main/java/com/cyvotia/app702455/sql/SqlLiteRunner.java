package com.cyvotia.app702455.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app702455.error.DBException;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Runs the SQL statements of an XML script in the assets on a database, in file order. The script
 * holds one statement per element: &lt;sql&gt;&lt;statement&gt;CREATE TABLE ...&lt;/statement&gt;&lt;/sql&gt;.
 */
public class SqlLiteRunner
{
    private static final String STATEMENT_TAG = "statement";

    private SQLiteDatabase db;
    private String script;

    public SqlLiteRunner(SQLiteDatabase db, String script)
    {
        this.db = db;
        this.script = script;
    }

    /**
     * Stops at the first statement that fails; the ones before it stay run unless the caller's
     * transaction is rolled back.
     */
    public void execute(Context context) throws DBException
    {
        try (InputStream in = context.getAssets().open(script))
        {
            NodeList statements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(STATEMENT_TAG);
            for (int i = 0; i < statements.getLength(); i++)
            {
                String sql = statements.item(i).getTextContent().trim();
                LogSystem.getLogger().debug("Executing [" + sql + "]");
                db.execSQL(sql);
            }
        }
        catch (IOException | ParserConfigurationException | SAXException | SQLException e)
        {
            throw new DBException("Could not run script [" + script + "]", e);
        }
    }
}
