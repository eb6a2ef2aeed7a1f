package com.cyvotia.app702455.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {

	/**
	 * Reads the stream to its end as UTF-8 text and parses it as one JSON object.
	 */
	public static JSONObject read(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new JSONObject(out.toString("UTF-8"));
	}
}
