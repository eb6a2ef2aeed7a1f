package com.cyvotia.app702455.net;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.IMessageCallback;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps two downloaders together, trying one and falling back to another
 * in case first one fails.
 *
 */
public class FallbackDownloader implements IDownloader {

	private IDownloader primary;
	private IDownloader secondary;
	
	public FallbackDownloader(IDownloader primary, IDownloader secondary) {
		super();
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * The primary writes to a buffer that reaches out only when the secondary is not tried, so
	 * the part that a failed primary wrote never comes before the secondary's data.
	 */
	@Override
	public int get(String url, OutputStream out, IMessageCallback listener) {
		// This starting value makes an exception from the primary count as a failure, so the
		// secondary is tried.
		int returnCode = Result.RESULT_FAIL_UNKNOWN;
		ByteArrayOutputStream primaryOut = new ByteArrayOutputStream();
		
		// try PRIMARY downloader
		try {
			returnCode = primary.get(url, primaryOut, listener);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		// fall back on errors, except "resource too big" and "out of memory"
		if ((Result.MASK & returnCode) == Result.RESULT_FAIL &&
			returnCode != Result.RESULT_FAIL_DATA_TOO_LARGE &&
			returnCode != Result.RESULT_FAIL_OUT_OF_MEMORY) {
			
			LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" +
					secondary.getClass().getSimpleName() + "]");
			
			// Exceptions from the secondary are not caught here.
			returnCode = secondary.get(url, out, listener);
		} else {
			try {
				primaryOut.writeTo(out);
			} catch (IOException e) {
				ErrorHandler.handleException(e);
				returnCode = Result.RESULT_FAIL_IO_ERROR; // connection failure
			}
		}
		
		return returnCode;
	}

	@Override
	public GetResult get(String url, IMessageCallback listener) {
		// Falls back under the same rule as the stream variant. A code of 0 or a success code
		// never triggers the fallback.
		GetResult result = new GetResult();
		result.result = Result.RESULT_FAIL_UNKNOWN;
		
		// try PRIMARY downloader
		try {
			result = primary.get(url, listener);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		// fall back on errors, except "resource too big" and "out of memory"
		if ((Result.MASK & result.result) == Result.RESULT_FAIL &&
			result.result != Result.RESULT_FAIL_DATA_TOO_LARGE &&
			result.result != Result.RESULT_FAIL_OUT_OF_MEMORY) {
			
			LogSystem.getLogger().warn("Primary downloader [" + primary.getClass().getSimpleName() + "] failed, falling back to [" +
					secondary.getClass().getSimpleName() + "]");
			
			result = secondary.get(url, listener);
		}
		
		return result;
	}

	@Override
	public void init(Context ctx) {
		// The primary is always handled before the secondary.
		primary.init(ctx);
		secondary.init(ctx);
	}
	
	@Override
	public void destroy(Context ctx) {
		primary.destroy(ctx);
		secondary.destroy(ctx);
	}

}
