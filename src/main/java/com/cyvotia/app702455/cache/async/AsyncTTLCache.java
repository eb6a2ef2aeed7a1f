/*
 * Extends the TTL cache with asynchronous loading. get finds the entry and decides from its last
 * result and attempt count whether a load may run. It then either reports cached data or the
 * stored result straight to the callback, or queues a load task on a background queue. init
 * creates and starts that queue and destroy stops it, so a load in get needs init first.
 */
package com.cyvotia.app702455.cache.async;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.cache.TTLCache;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.systems.LogSystem;

public class AsyncTTLCache< K extends Comparable<K>, E extends IAsyncCacheable<K> >
  extends TTLCache<K, E> {

  private CacheableLoadDataTaskQueue<E,ICallback<E>, K> queue;
  private int maxAttempts = 5;

  public AsyncTTLCache (Context context) {
    super(context);
  }

  public AsyncTTLCache (Context context, int initialCapacity) {
    super(context, initialCapacity);
  }

  public AsyncTTLCache (Context context, int initialCapacity, int maxCapacity) {
    super(context, initialCapacity, maxCapacity);
  } 

  public void destroy (Context context) {
    super.destroy(context);
    if (queue!=null) {
      queue.stop();
    }
  }

  public void init (Context context) {
    super.init(context);
    queue = new CacheableLoadDataTaskQueue<E, ICallback<E>, K>();
    queue.start();
  }

  public final void cancelLast() {
    if ( queue!=null) {
      queue.cancelLast();
    }
  }

  public void get (K key, ICallback<E> callback) {
    E object = super.get(key);
    if (object != null) {
      //The cacheable's last result decides whether it gets re-attempted
      int lastResult = object.getLastResult();
      boolean okToGo = ignoreLastResult();
      if (!okToGo) {
        // For example RESULT_FAIL_TIMEOUT, 0x10001000, masks to 0x10000000, not SUCCESS, so the
        // attempt limit decides.
        okToGo = ((object.getLastResult() & Result.MASK) == Result.SUCCESS);
        if (!okToGo) {
          // A maxAttempts of 0 or less removes the limit. The check runs before the increment, so
          // with 5 an item gets 5 loads and no more.
          if (maxAttempts > 0 && object.getAttempts() >= maxAttempts) {
            okToGo = false;
            //No longer attempting requests for this guy
            LogSystem.getLogger().info("Max attempts for ["+key+"] of ["+maxAttempts+"] exceeded");
          }
          else {
            okToGo = true;
          }
        }
      }
      if (okToGo) {
        // Loaded data is reported at once with RESULT_SUCCESS_CACHE, and no attempt is counted.
        if (object.isDataLoaded(context)) {
          callback.onCompleteImmediate(object, Result.RESULT_SUCCESS_CACHE);
          callback.onCompleteUI(object, Result.RESULT_SUCCESS_CACHE);
        } else {
          // Counted before enqueueing, so a load still waiting in the queue already counts toward
          // the limit.
          object.incrementAttempts();
          // A runner that has left its loop is replaced before the task is added.
          if (queue.isDead()) {
            LogSystem.getLogger().error("CacheableLoadDataTaskQueue is dead!  Restarting");
            queue.start();
          }
          queue.enqueue(new CacheableLoadDataTask<E, ICallback<E>, K>(object, callback, context));
        }
      }
      else {
        // A blocked item gets its stored code, for example the timeout code after five failed
        // loads.
        callback.onCompleteImmediate(object, lastResult);
        callback.onCompleteUI(object, lastResult);
      }
    } else {
      callback.onCompleteImmediate(null, Result.RESULT_FAIL_NOT_FOUND);
      callback.onCompleteUI(null, Result.RESULT_FAIL_NOT_FOUND);
    }

  }

  /**
   * Subclasses may return true to skip the success and attempt checks.
   */
  protected boolean ignoreLastResult () {
    return false;
  }

  public final int getMaxAttempts () {
    return maxAttempts;
  }

  public final void setMaxAttempts (int maxAttempts) {
    this.maxAttempts = maxAttempts;
  }

}
