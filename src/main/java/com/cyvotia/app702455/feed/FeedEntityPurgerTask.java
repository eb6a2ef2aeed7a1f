/*
 * Runs in the background and trims stored feed entries to the "max.entries" setting, or to 100
 * when the setting is absent. Only the first Context passed to execute is used. An SQLException is
 * handed to ErrorHandler, and the task still finishes with a null result.
 */
package com.cyvotia.app702455.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.error.ErrorHandler;

import java.sql.SQLException;

public class FeedEntityPurgerTask extends AsyncTask<Context, Void, Void> {
    @Override
    protected Void doInBackground(Context... args) {
        try {
            FeedEntryPurger purger = new FeedEntryPurger(args[0]);
            int max = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("max.entries", 100);
            purger.purge(max);
        } catch (SQLException ex) {
        	ErrorHandler.handleException (ex);
        }

        return null;
    }
}
