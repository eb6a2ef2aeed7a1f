/*
 * Opens a resource through java.net.URL, so any scheme URLConnection supports will work. Opening
 * runs on a worker thread, and the caller waits at most 20 seconds, using the same latch-and-CAS
 * handoff as the HTTP client downloader. No length is reported, so totalBytes stays -1,
 * AbstractDownloader shows progress in KB, and the size cap applies only while reading.
 */
package com.cyvotia.app702455.net;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.IMessageCallback;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Use URL class to download resources
 * 
 */
public class URLDownloader extends AbstractDownloader {

	/**
	 * Both values are milliseconds. The connect timeout equals the 20-second outer wait, so a slow
	 * connect can be cut off by that wait first.
	 */
	private int connectionTimeout = 20000;
	private int readTimeout = 20000;

	public URLDownloader(Context context) {
		super(context);
	}

	/**
	 * There is no pooled state, so init and destroy have nothing to do.
	 */
	@Override
	public void init(Context ctx) {
	}

	@Override
	public void destroy(Context ctx) {
	}

	@Override
	public GetResult get(final String url, IMessageCallback msgListener) {
		GetResult result = new GetResult();

		final CountDownLatch latch = new CountDownLatch(1);
		// Set by whichever of the worker and the wait below ends first: after a timeout the worker
		// keeps its result to itself and closes the stream that nobody reads.
		final AtomicBoolean decided = new AtomicBoolean();

		// open the stream on a separate thread so the wait can be bounded
		new Thread() {
			@Override
			public void run() {
				try {
					LogSystem.getLogger().info("Opening URL [" + url + "]");

					URL aURL = new URL(url);
					// The worker reads both timeout fields when it runs, so setter changes take
					// effect from the next get.
					URLConnection connection = aURL.openConnection();
					connection.setConnectTimeout(connectionTimeout);
					connection.setReadTimeout(readTimeout);
					// For HTTP URLs, getInputStream sends the request and raises
					// FileNotFoundException on a 404, which maps to RESULT_FAIL_NOT_FOUND below.
					result.stream = connection.getInputStream();
					result.result = Result.RESULT_SUCCESS;
				} catch (MalformedURLException e) {
					ErrorHandler.handleSimpleWarning("Invalid URL " + url, e);
					result.result = Result.RESULT_FAIL_INVALID_URL;
				} catch (ConnectTimeoutException e) {
					ErrorHandler.handleSimpleWarning("Connection timeout " + url, e);
					result.result = Result.RESULT_FAIL_TIMEOUT;
				} catch (FileNotFoundException e) {
					ErrorHandler.handleSimpleWarning("Resource not found " + url, e);
					result.result = Result.RESULT_FAIL_NOT_FOUND;
				} catch (IOException e) {
					ErrorHandler.handleSimpleWarning("Connection failure " + url, e);
					result.result = Result.RESULT_FAIL_IO_ERROR; // connection failure
				} finally {
					// If the CAS fails, the waiting thread has already returned a timeout, so the
					// opened stream is closed here instead of being leaked.
					if (!decided.compareAndSet(false, true) && result.stream != null) {
						try {
							result.stream.close();
						} catch (IOException e) {
							ErrorHandler.handleException(e);
						}
					}
					latch.countDown();
				}
			}
		}.start();

		boolean timedOut = false;
		try {
			if (!latch.await(20, TimeUnit.SECONDS)) {
				ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, null);
				timedOut = true;
			}
		} catch (InterruptedException e) {
			ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + url, e);
			timedOut = true;
		}

		// Returns the worker's result when the worker had already claimed the decision just as the
		// wait expired.
		if (timedOut && decided.compareAndSet(false, true)) {
			GetResult timeout = new GetResult();
			timeout.result = Result.RESULT_FAIL_TIMEOUT;
			return timeout;
		}
		return result;
	}

	public final int getConnectionTimeout() {
		return connectionTimeout;
	}

	public final void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public final int getReadTimeout() {
		return readTimeout;
	}

	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
