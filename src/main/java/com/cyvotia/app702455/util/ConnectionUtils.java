/*
 * Static helpers for network access: reading whether a connected network is active and whether
 * airplane mode is on, judging HTTP status codes, and building an Apache HttpClient. The methods
 * share no state, and each client call builds a new client with its own connection manager.
 */
package com.cyvotia.app702455.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class ConnectionUtils {

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so that case gives
		// false instead of throwing.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAirplaneModeOn(Context context) {
		// The default 0 covers a missing setting, and any nonzero stored value counts as on.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * True for the 2xx (success) HTTP status codes.
	 */
	public static boolean verifyRawResponseSuccess(int statusCode) {
		// The bounds give 200 and 204 true, and 199 and 304 false.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * An HTTP client whose https connections trust every server certificate and host name.
	 */
	public static HttpClient createHttpClientThatAcceptsAnySslCertificate() {
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { trustAll }, new SecureRandom());
		} catch (GeneralSecurityException e) {
			// The checked failure is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		SSLSocketFactory sslSocketFactory = new SSLSocketFactory(sslContext.getSocketFactory());
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		// Plain http goes to port 80, and https goes to port 443 through the socket factory built
		// above.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslSocketFactory, 443));
		// Passing ThreadSafeClientConnManager lets one client serve requests from several threads
		// at once.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
