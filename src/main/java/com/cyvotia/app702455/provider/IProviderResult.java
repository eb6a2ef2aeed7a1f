/*
 * Result of a fetch: a settable int status code plus the loaded data.
 */
package com.cyvotia.app702455.provider;

public interface IProviderResult<T> {

	int getResult();
	void setResult(int result);
	
	T getData();
}
