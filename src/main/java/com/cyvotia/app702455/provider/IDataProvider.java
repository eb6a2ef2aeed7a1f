/*
 * Contract for a data provider: it is prepared with init, queried with getData, and released with
 * destroy.
 */
package com.cyvotia.app702455.provider;

import android.content.Context;

import com.cyvotia.app702455.event.ICallback;

public interface IDataProvider<T,P extends IProvidable,R extends IProviderResult<T>> {

	void init(Context context);
	void destroy(Context context);
	
	R getData(Context context, P locatable,ICallback<?> callback);
	
}
