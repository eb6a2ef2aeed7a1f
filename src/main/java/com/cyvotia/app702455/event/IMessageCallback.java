/*
 * Base callback with a single hook that receives a text message.
 */
package com.cyvotia.app702455.event;

public interface IMessageCallback {
	public void onMessage(String message);
}
