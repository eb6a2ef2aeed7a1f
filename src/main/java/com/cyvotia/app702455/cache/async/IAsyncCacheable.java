package com.cyvotia.app702455.cache.async;

import android.content.Context;

import com.cyvotia.app702455.cache.ICacheable;
import com.cyvotia.app702455.event.ICallback;

public interface IAsyncCacheable<K extends Comparable<K> > extends ICacheable<K> {

  /**
   * Returns a Result code; the loader stores it as the last result.
   */
  public <T> int loadData (Context context, ICallback<T> watcher);

  public boolean isDataLoaded(Context context);

  public int getLastResult();

  public void setLastResult(int result);

  /**
   * Used to increment the number of times you have attempted to load data on this cacheable
   */
  public void incrementAttempts();

  /**
   * AsyncTTLCache compares this with its maximum before queueing another load.
   */
  public int getAttempts();
}
