/*
 * Adds to the message callback two completion hooks and an error hook, each tagged with a request
 * code.
 */
package com.cyvotia.app702455.event;

public interface ICallback<T> extends IMessageCallback {
	public void onCompleteImmediate(T obj, Integer requestCode);
	public void onCompleteUI(T obj, Integer requestCode);
	public void onError(Exception e, Integer requestCode);
}
