/*
 * Holds one feed as an entry of a remote cache, loading it either from a local file or from the
 * feed provider of its owning FeedCache. Both load paths store the parsed feed in a field and
 * return a Result code, and a feed with no entries counts as a failure. Both loads reach the
 * provider through the cache field, so setCache must run first; FeedCache.put and
 * FeedCacheRefFactory.create do this. Saving writes nothing and always reports success, and
 * removal clears the in-memory feed before the superclass handles the rest.
 */
package com.cyvotia.app702455.feed.cache;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.cache.remote.RemoteCachePersistable;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.IFeedRef;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.provider.FeedProviderResult;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class CacheFeedRef extends RemoteCachePersistable implements IFeedRef
{
  private Feed feed;
  private String title;
  private FeedCache cache;

  public Feed getFeed() {
    return feed;
  }

  //
  // Methods needed for RemoteCache object
  //
  public boolean isDataLoaded(Context context) {
    // Data counts as loaded once either load path has set the feed; onRemove clears it again.
    return feed != null;
  }

  public boolean onRemove(Context context, boolean isTTLExpired) {
    // Clearing the feed first makes isDataLoaded report false after removal.
    feed = null;
    return super.onRemove(context, isTTLExpired);
  }

  public boolean save(Context context) throws Exception {
    // Nothing is written here; the method always reports success.
    return true;
  }

  protected <T> int loadFromLocalStore(Context context, ICallback<T> callback)
  {
    int result;
    File file = getFile(context);
    LogSystem.getLogger().debug("Loading feed from ["+file.getAbsolutePath()+"]");
    if(file.exists())
    {
      InputStream is = null;
      // Each failure maps to its own Result code and is passed to ErrorHandler.
      // FileNotFoundException is caught before its superclass IOException, and Exception comes
      // last, so a null cache or provider ends as RESULT_FAIL_UNKNOWN.
      try
      {
        is = new FileInputStream(file);
        // The provider's reader parses the file stream, using the inherited url as the feed's
        // source.
        feed = cache.getFeedProvider().getReader().read(url, is);
        // A feed that parses but has no entries is reported as not found rather than as a bad
        // feed.
        if(feed != null && feed.getEntries() != null && feed.getEntries().size() > 0)
        {
          result = Result.RESULT_SUCCESS_FILE;

          // check file age
          long maxLife = SystemManager.getInstance().getConfigSystem().getSysConfig().getLongProperty("feed.max.life", -1);
          // Age is measured against the file's modification time in milliseconds. A value of zero
          // or less, including the default -1, turns the check off. Example: a max life of 3600000
          // and a file written two hours ago give a diff of 7200000, so the result becomes
          // RESULT_SUCCESS_EXPIRED.
          if(maxLife > 0)
          {
            long lastChange = file.lastModified();
            long now = System.currentTimeMillis();
            long diff = now - lastChange;
            if(diff > maxLife)
              result = Result.RESULT_SUCCESS_EXPIRED;
          }
        }
        else
        {
          result = Result.RESULT_FAIL_NOT_FOUND;
        }
      }
      catch (FileNotFoundException fnfe)
      {
        result = Result.RESULT_FAIL_NOT_FOUND;
        ErrorHandler.handleException(fnfe);
      }
      catch (SAXException saxe)
      {
        result = Result.RESULT_FAIL_BAD_FEED;
        ErrorHandler.handleException(saxe);
      }
      catch (DOMException domException)
      {
        result = Result.RESULT_FAIL_BAD_FEED;
        ErrorHandler.handleException(domException);
      }
      catch (ParserConfigurationException pce)
      {
        result = Result.RESULT_FAIL_INTERNAL_ERROR;
        ErrorHandler.handleException(pce);
      }
      catch (IOException ioe)
      {
        result = Result.RESULT_FAIL_IO_ERROR;
        ErrorHandler.handleException(ioe);
      }
      catch (Exception e)
      {
        result = Result.RESULT_FAIL_UNKNOWN;
        ErrorHandler.handleException(e);
      }
      finally
      {
        // The stream stays null if the FileInputStream constructor threw, so only an opened stream
        // is closed; a failed close is reported but does not change the result.
        if(is != null)
        {
          try
          {
            is.close();
          }
          catch (IOException ioe)
          {
            ErrorHandler.handleException(ioe);
          }
        }
      }
    }
    else
    {
      LogSystem.getLogger().debug("File ["+file.getAbsolutePath()+"] does not exist");
      result = Result.RESULT_FAIL_NOT_FOUND;
    }
    return result;
  }

  protected <T> int loadFromProvider(Context context, ICallback<T> callback)
  {
    int retVal;
    if(cache.getFeedProvider() != null)
    {
      // The provider gets this ref and the caller's callback, and its result code is kept unless
      // it also returns data.
      FeedProviderResult result = cache.getFeedProvider().getData(context, this,  callback);
      retVal = result.getResult();
      // Returned data overrides the provider's code. A feed with entries gives RESULT_SUCCESS and
      // an empty one gives RESULT_FAIL_BAD_FEED; for example, a failure code with a three-entry
      // feed still returns RESULT_SUCCESS. With no data, the earlier feed stays in place.
      if(result.getData() != null)
      {
        feed = result.getData();
        if(feed != null && feed.getEntries() != null && feed.getEntries().size() > 0)
          retVal = Result.RESULT_SUCCESS;
        else
          retVal = Result.RESULT_FAIL_BAD_FEED;
      }
    }
    else
    {
      // With no provider set, nothing is fetched.
      retVal = Result.RESULT_FAIL_NO_PROVIDER;
    }
    return retVal;
  }

  //
  // Getters/Setters
  //

  public final FeedCache getCache()
  {
    return cache;
  }

  protected final void setCache(FeedCache cache)
  {
    // FeedCache.put and FeedCacheRefFactory.create call this so that both loaders can reach the
    // provider.
    this.cache = cache;
  }

  public final String getSection()
  {
    // The section is stored in the title field, which no other member of this class reads or
    // writes.
    return this.title;
  }

  public final void setSection(String title)
  {
    this.title = title;
  }
}
