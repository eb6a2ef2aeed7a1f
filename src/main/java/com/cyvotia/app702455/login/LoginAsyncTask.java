/*
 * Posts the username and password as a URL-encoded form to the login URL on a background thread,
 * then reads the boolean "authenticated" from the JSON body. The result goes to an
 * IOperationCallback on the UI thread. On every false return, doInBackground first sets errorCode,
 * which onPostExecute then passes on. Transport errors map to network or secure-connection codes,
 * while bad statuses or unreadable bodies map to a server code. A wrong "authenticated" flag maps
 * to the credentials code. setClient may replace the HTTP client before execute.
 */
package com.cyvotia.app702455.login;

import android.os.AsyncTask;

import com.cyvotia.app702455.IOperationCallback;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.ConnectionUtils;
import com.cyvotia.app702455.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Public so LoginActivity can compare against them; no code is 0, and errorCode stays 0 only
	 * when login succeeds.
	 */
	public static final int INVALID_CREDENTIALS_ERROR_CODE = 1;
	public static final int SERVER_ERROR_CODE = 2;
	public static final int SECURE_CONNECTION_ERROR_CODE = 3;
	public static final int NETWORK_ERROR_CODE = 4;
	
	/**
	 * Not final so setClient can swap in another client; defaults to a DefaultHttpClient.
	 */
	private HttpClient client;
	private final String url;
	private final String username;
	private final String password;
	private final IOperationCallback callback;
	private int errorCode;
	
	
	public LoginAsyncTask(String url, 
						  String username, String password,
						  IOperationCallback callback){
		this.client = new DefaultHttpClient();
		
		// Blank means null or whitespace-only and throws InvalidParameterException; the callback
		// alone may be null, which onPostExecute checks.
		if ( url == null || url.trim().length() == 0
				|| username == null || username.trim().length() == 0
				|| password == null || password.trim().length() == 0 ) {
			throw new InvalidParameterException();
		}
		
		this.url = url;
		this.username = username;
		this.password = password;

		this.callback = callback;

	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean didLoginSucceed;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", this.username));
			nameValuePairs.add(new BasicNameValuePair("password", this.password));
			
			HttpPost post = new HttpPost(this.url);
			// UrlEncodedFormEntity's UnsupportedEncodingException is an IOException, so it lands
			// in the outer IOException catch as a network error.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			post.setEntity(entity);
			LogSystem.getLogger().debug(String.format("started submitting login credentials through HTTP POST (URL=%s)",
														this.url));
			
			HttpResponse response = this.client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();	
			// Only statuses that ConnectionUtils accepts have their body read; any other status
			// ends as a server error without reading the body.
			if ( ConnectionUtils.verifyRawResponseSuccess(statusCode) ) {
				LogSystem.getLogger().debug(String.format("login credentials were successfully delivered (StatusCode=%s)",
															statusCode));
				try {
					InputStream inStream = response.getEntity().getContent();
					// A body of {"authenticated":false} gives the credentials error, while
					// malformed JSON or a missing key falls to the generic catch below as a server
					// error.
					boolean didAuthenticationSucceed = JSONUtils.read(inStream).getBoolean("authenticated");

					if ( didAuthenticationSucceed ) {
						didLoginSucceed = true;
						LogSystem.getLogger().debug("login succeeded");
					} else {
						didLoginSucceed = false;
						this.errorCode = INVALID_CREDENTIALS_ERROR_CODE;
						LogSystem.getLogger().debug("login failed due to invalid credentials");
					}
				} catch (IOException ex) {
					didLoginSucceed = false;
					this.errorCode = SERVER_ERROR_CODE;
					LogSystem.getLogger().debug("login failed because the server response content could not be represented as a stream of data");
				} catch (Exception ex) {
					didLoginSucceed = false;
					this.errorCode = SERVER_ERROR_CODE;
					LogSystem.getLogger().debug("login failed because the server response is not in the correct JSON format");
				}
			} else {
				didLoginSucceed = false;
				this.errorCode = SERVER_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("login failed because of a non-success HTTP status code received from the server (StatusCode=%s)",
															statusCode));
			}
		} catch ( ClientProtocolException ex ) {
			didLoginSucceed = false;
			this.errorCode = NETWORK_ERROR_CODE;
			LogSystem.getLogger().debug(String.format("a ClientProtocolException occurred while sending login credentials: %s",
														ex.getMessage()));
		} catch ( IOException ex ) {
			didLoginSucceed = false;
			
			// SSLException is also an IOException, so it is separated by instanceof to give the
			// secure-connection code, such as after a handshake failure.
			if ( ex instanceof SSLException) {
				this.errorCode = SECURE_CONNECTION_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("an SSLException occurred while sending login credentials: %s",
															ex.getMessage()));
			} else {
				this.errorCode = NETWORK_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("an IOException occurred while sending login credentials: %s",
															ex.getMessage()));
			}
		}
		
		// Every branch above assigns this value, which is what lets it be returned without an
		// initializer.
		return didLoginSucceed;
	}

	@Override
	protected void onPostExecute(Boolean didLoginSucceed) {
		// With a null callback, the outcome is silently discarded.
		if ( this.callback != null ) {
			if ( didLoginSucceed ) {
				this.callback.onOperationSucceeded();
			} else {
				this.callback.onOperationFailed(this.errorCode);
			}
		}
	}

	/**
	 * Takes effect only before execute, because doInBackground reads the client on the worker
	 * thread.
	 */
	public void setClient(HttpClient client) {
		this.client = client;
	}
	
}
