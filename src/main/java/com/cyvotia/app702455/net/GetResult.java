package com.cyvotia.app702455.net;

import java.io.InputStream;

/**
 * Outcome of opening a resource. The stream is set only on success, and result starts at 0, which
 * callers treat as failure.
 */
public class GetResult {
	
	public InputStream stream;
	
	/**
	 * Total bytes in the stream, -1 if unknown.
	 */
	public long totalBytes = -1;
	
	public int result;
}
