/*
 * Fetches a resource with the Apache HTTP client and hands its body stream to AbstractDownloader
 * for copying. init builds the shared parameters and a static connection manager that every
 * instance uses; get needs them, and destroy shuts the manager down. get runs _get on a worker
 * thread and waits at most 20 seconds for it. The worker and the waiting thread race through an
 * AtomicBoolean, so only one of them decides whether the caller receives the stream. _get maps the
 * HTTP status, the length and any exception to a Result code.
 */
package com.cyvotia.app702455.net;

import android.content.Context;
import android.net.Proxy;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.IMessageCallback;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Use Apache HTTP client
 *
 */
public class HttpClientDownloader extends AbstractDownloader {

	private HttpParams httpParameters;
	/**
	 * Static, so a later init on any instance replaces it for all of them, and destroy on one
	 * instance shuts it for all.
	 */
	private static ThreadSafeClientConnManager manager;

	public HttpClientDownloader(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(Context ctx) {
		httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

		// Both timeouts are in milliseconds and default to 10000 when the property is absent.
		int connectionTimeout = SystemManager.getInstance().getConfigSystem()
				.getSysConfig().getIntProperty("net.connection.timeout", 10000);
		int dataTimeout = SystemManager.getInstance().getConfigSystem()
				.getSysConfig().getIntProperty("net.data.timeout", 10000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// Requests using the feed scheme go over plain sockets on port 80, like http.
		registry.register(new Scheme("feed", PlainSocketFactory
				.getSocketFactory(), 80)); // rss/rdf
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		manager = new ThreadSafeClientConnManager(httpParameters, registry);

		// customize parameters for this downloader
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				connectionTimeout);
		// These are set after the manager is built, but _get passes this same params object to
		// each client it creates.
		HttpConnectionParams.setSoTimeout(httpParameters, dataTimeout);
	}

	@Override
	public void destroy(Context ctx) {
		// This guard covers a destroy that comes before any init.
		if (manager != null) {
			// shutdown connections so they won't be kept opened
			manager.shutdown();
		}
	}

	/**
	 * Starts a separate thread to get data from network and waits for it
	 * at most 20 seconds.
	 */
	@Override
	public GetResult get(final String path, final IMessageCallback msgListener) {
		GetResult result = new GetResult();

		final CountDownLatch latch = new CountDownLatch(1);
		// Set by whichever of the worker and the wait below ends first: after a timeout the worker
		// keeps its result to itself and closes the stream that nobody reads.
		final AtomicBoolean decided = new AtomicBoolean();

		new Thread() {
			@Override
			public void run() {
				try {
					_get(path, msgListener, result);
				} finally {
					// If the CAS succeeds, the worker finished first and the waiting thread
					// returns this result. If it fails, the wait has already given up and returned
					// a timeout result, so the stream is closed here because nobody will read it.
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
			// An interrupt is treated the same as a timeout.
			if (!latch.await(20, TimeUnit.SECONDS)) {
				ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + path, null);
				timedOut = true;
			}
		} catch (InterruptedException e) {
			ErrorHandler.handleSimpleWarning("Timeout waiting for data from " + path, e);
			timedOut = true;
		}

		// If the worker already won the CAS just as the wait expired, this check fails and the
		// worker's result is returned even though timedOut is true.
		if (timedOut && decided.compareAndSet(false, true)) {
			GetResult timeout = new GetResult();
			timeout.result = Result.RESULT_FAIL_TIMEOUT;
			return timeout;
		}
		return result;
	}

	private void _get(String path, IMessageCallback msgListener, GetResult result) {
		try {
			// Each call creates a new client, but all of them share the pooled connections of the
			// static manager.
			HttpClient httpClient = new DefaultHttpClient(manager, httpParameters);

			// set up proxy if needed
			if (!StringUtils.isEmpty(Proxy.getDefaultHost())) {
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
				LogSystem.getLogger().info("Using http proxy ["+ proxy.getHostName() + ":" + proxy.getPort() +"]");
				// The string key is the HttpClient parameter for the default proxy route.
				httpClient.getParams().setParameter("http.route.default-proxy",
				         proxy);
			}

			HttpGet request = new HttpGet(path);

			// set User-Agent if provided
			String ua = SystemConfig.getInstance()
					.getProperty("http.user.agent");
			if (!StringUtils.isEmpty(ua)) {
				request.setHeader("User-Agent", ua);
			}

			if (msgListener != null) {
				msgListener
						.onMessage(context.getString(R.string.net_connecting));
			}
			if (LogSystem.getLogger().isDebugEnabled()) {
				LogSystem.getLogger().debug(
						this.getClass().getSimpleName() + " Executing http get ["
								+ path + "]");
			}
			request.addHeader("Accept","application/rss+xml,application/rdf+xml,application/atom+xml");
			// With DefaultHttpClient, redirects are followed before the status code is seen.
			HttpResponse response = httpClient.execute(request);

			int responseCode = response.getStatusLine().getStatusCode();

			LogSystem.getLogger().debug(
					"Got http response ["
							+ responseCode
							+ "]");

			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				long contentLength = entity.getContentLength();
				// An unknown length of -1 passes this check, and the cap is then enforced while
				// reading. For example, 6,000,000 > 5,242,880 fails here without reading the body.
				if (contentLength > getMaxDataSizeBytes()) {
					result.result = Result.RESULT_FAIL_DATA_TOO_LARGE;
				} else {
					// A zero length is treated as "no data"; an unknown length (-1), as in a chunked
					// answer, is read to its end and shows progress in KB.
					if (contentLength != 0) {
						result.result = Result.RESULT_SUCCESS;
						result.totalBytes = contentLength;
						result.stream = response.getEntity().getContent();
					} else {
						// no data from stream
						result.result = Result.RESULT_FAIL_BAD_FEED;
					}
				}
			} else {
				if (responseCode == HttpStatus.SC_NOT_FOUND) {
					// resource not found
					result.result = Result.RESULT_FAIL_NOT_FOUND;
				} else {
					// Any status other than 200 or 404, such as 500, ends up here.
					result.result = Result.RESULT_FAIL_UNKNOWN;
				}
			}
			// A response whose body is not handed on gives its connection back to the shared
			// manager; otherwise each one keeps a connection and later downloads wait for one.
			if (result.stream == null) {
				request.abort();
			}
		} catch (OutOfMemoryError error) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
			result.result = Result.RESULT_FAIL_OUT_OF_MEMORY;
			ErrorHandler.handleSimpleWarning("Out of memory loading image from "
					+ path, error);
		} catch (MalformedURLException e) {
			// MalformedURLException, ConnectTimeoutException and FileNotFoundException are all
			// IOException subclasses, so they must be caught before the IOException clause to get
			// their own codes.
			ErrorHandler.handleSimpleWarning("Invalid URL " + path, e);
			result.result = Result.RESULT_FAIL_INVALID_URL;
		} catch (ConnectTimeoutException e) {
			ErrorHandler.handleSimpleWarning("Connection timeout " + path, e);
			result.result = Result.RESULT_FAIL_TIMEOUT;
		} catch (FileNotFoundException e) {
			ErrorHandler.handleSimpleWarning("Resource not found " + path, e);
			result.result = Result.RESULT_FAIL_NOT_FOUND;
		} catch (IOException e) {
			ErrorHandler.handleSimpleWarning("Connection failure " + path, e);
			result.result = Result.RESULT_FAIL_IO_ERROR; // connection failure
		} catch (Exception e) {
			ErrorHandler.handleSimpleWarning("Unknown failure " + path, e);
			result.result = Result.RESULT_FAIL_UNKNOWN;
		}
	}
}
