/*
 * Base for providers that download a URL into memory and then parse it. getData creates a result
 * through createResult and lets the IDownloader write the whole response into a byte buffer. The
 * downloader's return value is stored as the status. Only when that status passes the Result.MASK
 * test does the subclass's loadFromStream receive a stream over the buffer. Exceptions from
 * parsing are turned into result codes rather than thrown. init and destroy forward to the
 * downloader.
 */
package com.cyvotia.app702455.provider;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public abstract class UrlDataProvider<T, P extends IProvidable, R extends IProviderResult<T>>
		implements IDataProvider<T, P, R> {

	private IDownloader downloader;

	public UrlDataProvider(IDownloader downloader) {
		this.downloader = downloader;
	}

	public abstract File getLocalTempFileForDownload(Context context,
			P locatable);

	@Override
	public void init(Context context) {
		downloader.init(context);
	}

	public abstract R createResult();

	/**
	 * Fills providerResult from the downloaded bytes. getData catches whatever this throws:
	 * SAXException or DOMException becomes bad feed, ParserConfigurationException becomes internal
	 * error, and any other exception becomes IO error.
	 */
	public abstract void loadFromStream(Context context, R providerResult,
			P locatable, InputStream in) throws Exception;

	public abstract boolean isRemoveTempFileAfterDownload();

	@Override
	public R getData(Context context, P locatable, ICallback<?> callback) {
		R providerResult = createResult();

		String url = locatable.getUrl();

		byte[] memoryBuffer = null;
		
		// download the data into a memory buffer
		OutputStream out = new ByteArrayOutputStream();
		try {
			LogSystem.getLogger().info("Writing data to memory buffer");
			// The downloader's return value becomes the status code, and that code later decides
			// whether parsing runs.
			providerResult.setResult(downloader.get(url, out, callback));
			// The buffer is taken only after get returns. If get throws, out is still closed and
			// the exception propagates out of getData.
			memoryBuffer = ((ByteArrayOutputStream)out).toByteArray();
			LogSystem.getLogger().info("Data written to memory buffer");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		
		// parse only when the success bit is set and the failure bit is clear
		if ((providerResult.getResult() & Result.MASK) == Result.SUCCESS) {				
			// Parsing reads the in-memory copy, so the stream can be read only once and needs no
			// network access.
			InputStream fin = new ByteArrayInputStream(memoryBuffer);
			try {
				loadFromStream(context, providerResult, locatable, fin);
			} catch (SAXException e) {
				providerResult.setResult(Result.RESULT_FAIL_BAD_FEED);
				ErrorHandler.handleException(e);
			} catch (DOMException e) {
				providerResult.setResult(Result.RESULT_FAIL_BAD_FEED);
				ErrorHandler.handleException(e);
			} catch (ParserConfigurationException e) {
				providerResult
						.setResult(Result.RESULT_FAIL_INTERNAL_ERROR);
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				// Any other exception is logged as a warning with the URL and reported as an IO
				// failure.
				ErrorHandler.handleWarning(
						"Connection failure " + locatable.getUrl(), e);
				providerResult.setResult(Result.RESULT_FAIL_IO_ERROR);
			} finally {
				if(fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					}
				}
			}
		}
		// When the status fails the mask test, loadFromStream is never called, and the result
		// holds only the downloader's code.
		return providerResult;
	}

	@Override
	public void destroy(Context context) {
		if (downloader != null)
			downloader.destroy(context);
	}

}
