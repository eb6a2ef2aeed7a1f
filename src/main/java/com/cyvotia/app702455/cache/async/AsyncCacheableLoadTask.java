/*
 * Runs one queued load as an AsyncTask: the cacheable loads its data in the background, stores the
 * result code and notifies the callback at once. After the task ends, the callback's UI hook
 * receives the same code.
 */
package com.cyvotia.app702455.cache.async;

import android.os.AsyncTask;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;

@SuppressWarnings("unchecked")
public class AsyncCacheableLoadTask <T extends IAsyncCacheable<K>,  K extends Comparable<K>, C extends ICallback<T>> extends AsyncTask<CacheableLoadDataTask<T,C,K>, Integer, Integer> {

	  private CacheableLoadDataTask<T, C, K> ref;

	  
	  @Override 
	  protected Integer doInBackground (CacheableLoadDataTask<T,C,K>... params) {
		  int result;
		  try {
			  // Kept so onPostExecute can reach the callback; an empty params array throws here,
			  // leaving it null and the result RESULT_FAIL_UNKNOWN.
			  this.ref = params[0];
			  result = this.ref.getCacheable().loadData(this.ref.getContext(), this.ref.getCallback());
			  this.ref.getCacheable().setLastResult(result);
			  if(this.ref.getCallback() != null)
			  {
				  this.ref.getCallback().onCompleteImmediate(this.ref.getCacheable(),result );
			  }
			 
		  }
		  catch (Exception e) {
			  result = Result.RESULT_FAIL_UNKNOWN;
			  ErrorHandler.handleException(e);
		  }
		  return result;
	  }
	  
	  @Override 
	  protected void onPostExecute (Integer result) {
		  
		  if (this.ref != null && ref.getCallback() != null) {
			  ref.getCallback().onCompleteUI(ref.getCacheable(), result);
		  }
		  
	  }
	  
	

}
