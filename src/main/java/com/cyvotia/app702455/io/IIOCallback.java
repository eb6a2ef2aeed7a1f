package com.cyvotia.app702455.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides notifications on current I/O activities.
 * 
 */
public interface IIOCallback {
	
	/**
	 * This method is called when a data stream is being read from.
	 * 
	 * @param inputStream
	 *            The input stream being read from.
	 * @param numberOfBytesRead
	 *            The numbers of bytes being read from the input stream.
	 * @param totalNumberOfBytesRead
	 *            The total number of bytes that have been read up to this event
	 *            from the input stream.
	 */
	public void onBytesRead(InputStream inputStream, int numberOfBytesRead, long totalNumberOfBytesRead);

	/**
	 * This method is called when a data stream is being written to.
	 * 
	 * @param outputStream
	 *            The output stream being written to.
	 * @param numberOfBytesWritten
	 *            The numbers of bytes being written to the output stream.
	 * @param totalNumberOfBytesWritten
	 *            The total number of bytes that have been written up to this
	 *            event to the output stream.
	 */
	public void onBytesWritten(OutputStream outputStream, int numberOfBytesWritten, long totalNumberOfBytesWritten);
}
