/*
 * Saves a whole TTLCache into one text file, optionally gzipped, and rebuilds it again. Each line
 * holds one entry: the Base64 class name, "|", then Base64 key ":" Base64 value pairs joined by
 * ",". restore creates each entry by reflection, runs init, then deserialize, then puts it under
 * its own key. Any failure deletes the file. save moves the old file to a "_tmp" copy, writes the
 * new file, and on an IOException puts the copy back.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import com.cyvotia.app702455.cache.ICacheable;
import com.cyvotia.app702455.cache.TTLCache;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class DiskCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>,C extends TTLCache<K, T>>
		implements ICacheStore<K, T,C> {
	/**
	 * restore reads with the same flag that save writes with, so changing it between the two makes
	 * the existing file unreadable.
	 */
	private boolean compressed = true;
	private String filename;
	/**
	 * None of these characters is in the standard Base64 alphabet, so the split calls in restore
	 * cannot cut inside an encoded name, key or value.
	 */
	private final String classDelimiter = "|";
	private final String valueDelimiter = ":";
	private final String valuePairDelimiter = ",";

	public DiskCacheStore(String filename) {
		super();
		this.filename = filename;
	}

	@Override
	public void restore(Context context, C cache) throws Exception {
		// The cache is emptied even when no file exists, so restoring with a missing or empty file
		// leaves an empty cache.
		cache.clear();
		
		File cacheFile = getCacheFile(context);
		boolean corrupt = false;
		
		if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
			InputStream in = null;
			
			try {
				in = new FileInputStream(cacheFile);
				if (compressed) {
					in = new GZIPInputStream(in);
				}
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(isr);

				String line = reader.readLine();
				Map<String, String> data = new HashMap<String, String>();
				// Reading stops at end of file or at the first blank line; any lines after a blank
				// one are ignored.
				while (line != null && line.trim().length() > 0) {
					data.clear();
					String[] lineSplit = line.split("\\|");
					String name = new String(Base64.decode(lineSplit[0]));
					@SuppressWarnings({ "unchecked", "rawtypes" })
					T object = (T) Class.forName(name).newInstance();
					object.init(context);
					// An entry that serialized no fields has nothing after the class delimiter.
					String[] objectSplit = lineSplit.length > 1 ? lineSplit[1].split("\\,") : new String[0];
					// With no stored fields, deserialize is skipped and the object keeps only what
					// init set.
					if (objectSplit.length > 0) {
						for (int i = 0; i < objectSplit.length; i++) {
							String[] pair = objectSplit[i].split("\\:");
							// A key with nothing after ':' was saved with a null value.
							data.put(new String(Base64.decode(pair[0])), pair.length > 1 ? new String(Base64.decode(pair[1])) : null);
						}
						object.deserialize(context, data);
					}
					// The key comes from the object after deserialize, so entries are filed under
					// their restored state.
					cache.put(object.getKey(), object);
					line = reader.readLine();
				}
			} catch (Exception e) {
				// Any exception, including a parse or reflection error, marks the file corrupt.
				// The finally block deletes the file after closing the stream, and the exception
				// is still rethrown.
				corrupt = true;
				throw e;
			} finally {
				if (in != null)
					in.close();
				
				if (corrupt) {
					LogSystem.getLogger().warn("Possible cache file corruption, purging cache");
					cacheFile.delete();
				}
			}
		}
	}

	@Override
	public synchronized void save(Context context, C cache) throws Exception {
		// The keys are taken once up front; entries whose get returns null by write time are
		// skipped.
		Set<K> keys = cache.ketSet();

		String storePath = getStorePath(context).getAbsolutePath();
		String file = storePath + System.getProperty("file.separator") + filename;
		String tmpFile = file + "_tmp";

		OutputStream out = null;
		File tmp = null;
		File current = null;

		try {
			current = new File(file);

			// The old file is kept as "<filename>_tmp" until the new one is written, so the catch
			// block can move it back.
			if (current.exists()) {
				tmp = new File(tmpFile);

				// rename the real file to a temp file, in place of one left over
				if (tmp.exists()) {
					if (!tmp.delete()) {
						throw new IOException("Could not delete temp file [" + tmpFile + "]");
					}
				}

				if (!current.renameTo(tmp)) {
					throw new IOException("Could not rename store file [" + file + "] to temp file [" + tmpFile
							+ "]");
				}
			}

			// current was just renamed away, if it existed, so this creates a fresh file.
			out = new FileOutputStream(current);

			if (compressed) {
				out = new GZIPOutputStream(out);
			}

			StringBuilder builder = new StringBuilder();
			for (K k : keys) {
				T t = cache.get(k);
				if (t != null) {
					Map<String, String> data = t.serialize(context);
					Set<String> dataKeys = data.keySet();
					int keyOut = 0;
					// Example: an entry whose serialize returns url="x" and result=null is written
					// as Base64(class name)|Base64("url"):Base64("x"),Base64("result"): with
					// nothing after the last ":". restore reads that back as a null value. Pair
					// order follows the map's iteration order.
					builder.append(Base64.encodeBytes(t.getClass().getName().getBytes()));
					builder.append(classDelimiter);
					for (String key : dataKeys) {
						if (keyOut > 0)
							builder.append(valuePairDelimiter);
						String value = data.get(key);
						builder.append(Base64.encodeBytes(key.getBytes()));
						builder.append(valueDelimiter);
						if (value != null)
							builder.append(Base64.encodeBytes(value.getBytes()));
						keyOut++;
					}
					out.write(builder.toString().getBytes());
					out.write(System.getProperty("line.separator").getBytes());
				}
				// Cleared every iteration, including skipped null entries, so one line never
				// carries text from the previous entry.
				builder.delete(0, builder.length());
			}
			out.flush();
		} catch (IOException e) {
			// if we did not successfully save the new file, restore the old
			// one in place of the part written
			if (tmp != null && current != null && tmp.exists() && (!current.exists() || current.delete()))
				tmp.renameTo(current);
			throw e;
		} finally {
			if (out != null)
				out.close();

			// After a successful write the temp copy is removed. After a failed write that was
			// moved back, it no longer exists.
			if (tmp != null && tmp.exists())
				tmp.delete();
		}
	}

	/**
	 * Synchronized like save, so the file is not deleted partway through a save on the same store.
	 */
	public synchronized void destroy(Context context) {
		File current = getCacheFile(context);

		if (current.exists())
			current.delete();
	}

	/**
	 * Builds the same path as save, from getStorePath and filename, on every call.
	 */
	public final File getCacheFile(Context context) {
		String storePath = getStorePath(context).getAbsolutePath();
		String file = storePath + System.getProperty("file.separator") + filename;

		return new File(file);
	}

	public abstract File getStorePath(Context context);

	public final String getFilename() {
		return filename;
	}

	public final boolean isCompressed() {
		return compressed;
	}

	public final void setCompressed(boolean compress) {
		this.compressed = compress;
	}
}
