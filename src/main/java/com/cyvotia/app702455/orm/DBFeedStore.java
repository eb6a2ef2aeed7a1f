/*
 * Reads stored feeds and entries through FeedManager, either right away or on a background
 * AsyncTask. Synchronous reads report failures to ErrorHandler and return null. The async path
 * keeps at most one task in the task field: a new request cancels the previous one, and waitForGet
 * blocks on it. When the database has no copy, the task asks FeedManager to fetch the feed over
 * the network. Results reach the callback twice, first on the worker thread and then on the UI
 * thread.
 */
package com.cyvotia.app702455.orm;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.FeedManager;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.provider.FeedProviderResult;
import com.cyvotia.app702455.util.ConnectionUtils;

import java.sql.SQLException;
import java.util.List;

public class DBFeedStore implements IFeedStore
{
    /**
     * Latest async load; cancelLast clears it but finishing does not, which is why waitForGet
     * checks its status.
     */
    private LoadDBFeedTask task;
    private Context context;

    public DBFeedStore(Context context)
    {
        this.context = context;
    }

    @Override
    public Feed getFeed(String url)
    {
        Feed feed = null;
        try
        {
            feed = loadFeedFromDB(url, false);
        }
        catch (Exception e)
        {
            ErrorHandler.handleException(e);
        }

        return feed;
    }

    /**
     * A shallow load returns the feed without filling its entries.
     */
    @Override
    public Feed getFeedShallow(String url)
    {
        Feed feed = null;
        try
        {
            feed = loadFeedFromDB(url, true);
        }
        catch (Exception e)
        {
            ErrorHandler.handleException(e);
        }
        return feed;
    }

    @Override
    public Entity getFeedEntry(String feedUrl, String entryUrl)
    {
        Entity entity;
        try
        {
            // feedUrl is not used; the entry is looked up by its own URL alone.
            entity = FeedManager.getInstance().loadEntryByUrl(entryUrl);
        }
        catch (SQLException e)
        {
            ErrorHandler.handleException(e);
            entity = null;
        }

        return entity;
    }

    @Override
    public void getFeed(String url, ICallback<Feed> callback)
    {
        //cancel if something is in there
        if (task != null)
        {
            cancelLast();
        }

        // The task needs the context to check the network and to run the feed update.
        task = new LoadDBFeedTask(context, callback);
        task.execute(url);
    }

    private final Feed loadFeedFromDB(String url, boolean shallow) throws Exception
    {
        Feed feed = FeedManager.getInstance().loadFeedByUrl(url);
        // A missing feed comes back as null and no entries are loaded.
        if (feed != null && !shallow)
        {
            List<Entity> entries = FeedManager.getInstance().loadByFeed(feed);
            feed.setEntries(entries);
        }
        return feed;
    }

    @Override
    public void cancelLast()
    {
        if (task != null)
        {
            task.cancel(true);
            task = null;
        }
    }

    //blocks until a running load task has finished
    public final void waitForGet()
    {
        if (task != null)
        {
            // A task that is pending or already finished is not waited on; get() blocks the
            // calling thread until the load ends.
            if (task.getStatus().equals(AsyncTask.Status.RUNNING))
            {
                try
                {
                    task.get();
                }
                catch (Exception e)
                {
                    // Errors from get, such as cancellation or interruption, are printed and
                    // otherwise dropped.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads one feed by URL off the UI thread; the returned Integer is a Result code, and the feed
     * and error fields carry the rest from doInBackground to onPostExecute.
     */
    private final class LoadDBFeedTask extends AsyncTask<String, Void, Integer>
    {
        private Feed feed;
        private Exception error;
        private ICallback<Feed> callback;
        private Context context;

        public LoadDBFeedTask(Context context, ICallback<Feed> callback)
        {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The default failure result keeps the plain-success test in onPostExecute false.
            int result = Result.RESULT_FAIL_NOT_FOUND;
            try
            {
                // A stored copy wins; the network is tried only when the database has none.
                feed = loadFeedFromDB(params[0], false);
                FeedProviderResult feedProviderResult = null;
                if (feed == null)
                {
                    if (ConnectionUtils.isNetworkAvailable(context))
                    {
                        ICallback<Feed> feedLoadCallback = null;
                        if( callback != null )
                        {
                            // The wrapper forwards progress messages to the caller but only
                            // records errors and ignores completion, so the outer callback hears
                            // completion from this task alone.
                            feedLoadCallback = new ICallback<Feed>()
                            {

                                @Override
                                public void onMessage(String message)
                                {
                                    callback.onMessage(message);
                                }

                                @Override
                                public void onError(Exception e, Integer result)
                                {
                                    error = e;
                                }

                                @Override
                                public void onCompleteUI(Feed object, Integer result)
                                {
                                }

                                @Override
                                public void onCompleteImmediate(Feed object, Integer result)
                                {
                                }
                            };
                        }
                        // If updateFeed returns null, result stays RESULT_FAIL_NOT_FOUND.
                        feedProviderResult = FeedManager.getInstance().updateFeed(context, params[0], feedLoadCallback);
                        if (feedProviderResult != null)
                            result = feedProviderResult.getResult();
                    }
                    else
                    {
                        // Without a network no update is tried.
                        result = Result.RESULT_FAIL_NO_CONNECTION;
                    }
                }
                else
                {
                    result = Result.SUCCESS;
                }

                if (callback != null)
                {
                    // onCompleteImmediate runs here on the worker thread, before onPostExecute.
                    if (feed != null)
                    {
                        callback.onCompleteImmediate(feed, Result.SUCCESS);
                    }
                    else if( feedProviderResult != null )
                    {
                        // Keeping the fetched feed in the field lets onPostExecute pass it to
                        // onCompleteUI.
                        feed = feedProviderResult.getData();
                        if( feed != null )
                        {
                            callback.onCompleteImmediate(feed, Result.SUCCESS);
                        }
                        else if( error == null ) //if that couldn't find the feed
                        {
                            callback.onCompleteImmediate(null, feedProviderResult.getResult());
                        }
                    }
                    else
                    {
                        // Reached with no network or a null provider result, passing that failure
                        // code along.
                        callback.onCompleteImmediate(null, result);
                    }
                }
            }
            catch (Exception e)
            {
                // An exception keeps the result chosen so far, and onError reports it only if that
                // result is not a plain success.
                error = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Bits outside Result.MASK are ignored in this test.
            if( (result & Result.MASK) == Result.SUCCESS) //if a plain success
            {
                if (callback != null)
                {
                    if (feed != null)
                    {
                        callback.onCompleteUI(feed, Result.SUCCESS);
                    }
                    else
                    {
                        // A success without a feed is reported to the UI as not found.
                        callback.onCompleteUI(null, Result.RESULT_FAIL_NOT_FOUND);
                    }
                }
            }
            else if( error != null )
            {
                // A failure with no recorded error gets no UI-thread call; the worker-thread
                // onCompleteImmediate was its only report.
                if( callback != null )
                {
                    callback.onError(error, result);
                }
            }
        }
    }
}
