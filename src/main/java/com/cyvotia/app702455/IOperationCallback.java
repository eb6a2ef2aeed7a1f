package com.cyvotia.app702455;

/**
 * Tells the caller how an operation that runs in the background ended.
 */
public interface IOperationCallback {

	public void onOperationSucceeded();

	/**
	 * @param errorCode
	 *            The operation's own code for the failure.
	 */
	public void onOperationFailed(int errorCode);
}
