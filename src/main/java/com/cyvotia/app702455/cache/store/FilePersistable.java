/*
 * Stores an IPersistable's string map as lines of Base64 key ":" Base64 value, through streams
 * supplied by the subclass's getIn and getOut. restore reads every line into a map and hands it to
 * deserialize; a null input stream makes it return false. save writes each entry with a non-null
 * value and returns true, or throws.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import com.cyvotia.app702455.util.Base64;
import com.cyvotia.app702455.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FilePersistable extends AbstractPersistable {
	protected static final String DELIMITER = ":";
	protected static final String SPLITTER = "\\s*\\"+DELIMITER+"\\s*"; 

	public boolean restore(Context context) throws Exception {
		boolean result = true;
		InputStream in = null;
		try {
			in = getIn(context);

			if (in != null) {
				Map<String, String> data = new HashMap<String, String>();
				String[] fileData = IOUtils.readLines(in);
				String[] split;

				for (String line : fileData) {
					// A line with no ":" gives a one-element split, so split[1] throws
					// ArrayIndexOutOfBoundsException and restore fails.
					split = line.split(DELIMITER);
					data.put(Base64.decodeAsString(split[0]), Base64.decodeAsString(split[1]));
				}
				
				deserialize(context, data);
			} else {
				result = false;
			}
		} finally {
			if (in != null)
				in.close();
		}
		return result;
	}

	public boolean save(Context context) throws Exception {
		OutputStream out = null;
		try {
			out = getOut(context);
			Map<String, String> data = serialize(context);
			Set<String> keys = data.keySet();
			for (String key : keys) {
				String value = data.get(key);
				// Null values are left out, so after restore those keys are absent from the map
				// rather than mapped to null.
				if (value != null) {
					out.write(Base64.encodeBytesToBytes(key.getBytes()));
					out.write(DELIMITER.getBytes());
					out.write(Base64.encodeBytesToBytes(value.getBytes()));
					out.write("\n".getBytes());
				}

			}
			out.flush();
		} finally {
			if (out != null)
				out.close();
		}
		return true;
	}

	protected abstract OutputStream getOut(Context context) throws IOException;

	protected abstract InputStream getIn(Context context) throws IOException;

	public abstract boolean destroy(Context context) throws Exception;

	public abstract boolean exists(Context context);

}
