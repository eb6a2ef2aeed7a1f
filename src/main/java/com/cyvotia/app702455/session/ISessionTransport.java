/*
 * Contract for sending one Session using an Android Context; implementations may throw.
 */
package com.cyvotia.app702455.session;

import android.content.Context;

public interface ISessionTransport {
	boolean send(Context context, Session session) throws Exception;
}
