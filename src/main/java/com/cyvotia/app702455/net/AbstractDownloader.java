/*
 * Copies a downloaded resource into a caller-supplied output stream, reporting progress and
 * enforcing a size cap. Subclasses supply only get(url, listener), which opens the resource and
 * returns a GetResult. The final three-argument get calls it, stops on a non-success type, and
 * otherwise streams the data through processStream in bufferSize chunks. The size limit and buffer
 * size are read at copy time.
 */
package com.cyvotia.app702455.net;

import android.content.Context;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.IMessageCallback;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Base downloader that copies the stream obtained by
 * {@link #get(String, IMessageCallback)} into an output stream.
 */
public abstract class AbstractDownloader implements IDownloader {

	/**
	 * Limit in bytes, 5 × 1024 × 1024 = 5,242,880; zero or below turns the check in processStream
	 * off.
	 */
	private long maxDataSizeBytes = 5 * 1024 * 1024;
	private int bufferSize = 4096;
	
	private final NumberFormat numberFormat = new DecimalFormat("##0");
	/**
	 * Prints kilobytes with grouping, so 2,048,000 bytes gives 2000 and "2,000KB".
	 */
	private final NumberFormat bytesFormat = new DecimalFormat("##,##0KB");

	protected Context context;

	public AbstractDownloader(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final int get(String url, OutputStream out, IMessageCallback msgListener) {

		int returnCode;
		InputStream in = null;

		// Returns inside this block still run the finally, so the opened stream is closed on
		// success and on size overflow; the output stream is only flushed and stays the caller's
		// to close.
		try {
			GetResult getData = get(url, msgListener);
			// success codes have 0x01000000 set in the type bits
			if ((getData.result & Result.MASK) != Result.SUCCESS) {
				// failed to get the resource
				if (msgListener != null) {
					msgListener.onMessage(context.getString(R.string.net_error));
				}
				// The subclass's failure code is passed through unchanged; no stream was taken, so
				// there is nothing to close.
				returnCode = getData.result;
				return returnCode;
			}
			in = getData.stream;
			if (msgListener != null) {
				msgListener.onMessage(context.getString(R.string.net_downloading));
			}
			returnCode = processStream(in, out, getData, msgListener);
			return returnCode;
		} catch (IOException e) {
			ErrorHandler.handleException(e);
			returnCode = Result.RESULT_FAIL_IO_ERROR; // connection failure
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		return returnCode;
	}

	private int processStream(InputStream in, OutputStream out,
			GetResult getData, IMessageCallback msgListener) throws IOException {

		// we should be OK by this far, get data
		in = new BufferedInputStream(in, bufferSize);
		byte[] b = new byte[bufferSize];
		long progress = 0;
		int read;

		int returnCode = Result.RESULT_SUCCESS;
		long totalSize = getData.totalBytes; // -1 if content length is unknown

		do {
			read = in.read(b, 0, b.length);

			if (read > 0) {
				// got something
				LogSystem.getLogger().debug("Read [" + read + "] bytes");
				// The limit is checked before writing, so the chunk that crosses it is dropped:
				// with 4096-byte reads, 1280 reads reach exactly 5,242,880 and pass, and the next
				// read breaks with those bytes already written.
				progress += read;

				if (msgListener != null) {
					// If we know totalSize show progress in percentage
					// otherwise show numbers only
					if (totalSize > 0) {
						msgListener.onMessage(getProgressMessage(totalSize,
								progress));
					} else {
						msgListener.onMessage(getBytesMessage(progress));
					}
				}

				// validate resource size
				if (maxDataSizeBytes > 0 && progress > maxDataSizeBytes) {
					// break execution - resource size is larger than allowed
					returnCode = Result.RESULT_FAIL_DATA_TOO_LARGE;
					break;
				}

				LogSystem.getLogger().debug("Writing [" + read + "] bytes");
				out.write(b, 0, read);
			}
		} while (read >= 0);

		// This also runs after the size-limit break, leaving partial data in the output.
		out.flush();
		return returnCode;
	}

	/**
	 * For example, 2048 of 8192 bytes gives "25%".
	 */
	private final String getProgressMessage(long totalSize, long progress) {
		return context.getString(R.string.net_downloading) +  
			numberFormat.format(((float) progress / (float) totalSize) * 100)
				+ "%";
	}

	private final String getBytesMessage(long readBytes) {
		return context.getString(R.string.net_downloading) + bytesFormat.format(readBytes / 1024f);
	}

	public final long getMaxDataSizeBytes() {
		return maxDataSizeBytes;
	}

	public final void setMaxDataSizeBytes(long limit) {
		this.maxDataSizeBytes = limit;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public abstract GetResult get(String url, IMessageCallback msgListener);
}
