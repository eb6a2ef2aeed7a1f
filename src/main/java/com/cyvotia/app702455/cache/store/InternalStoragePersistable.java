/*
 * Keeps FilePersistable data in an app-private file named prefix plus filename, using
 * Context.openFileOutput and openFileInput. exists and destroy work on the same file through a
 * path built under getFilesDir.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class InternalStoragePersistable extends FilePersistable {
	/**
	 * Built from the Context on the first getFilePath call and cached, so later calls ignore their
	 * context.
	 */
	private File path;
	private String prefix = "";
	private String filename;

	public InternalStoragePersistable(String filename) {
		this.filename = filename;
	}

	public InternalStoragePersistable(String filename, String prefix) {
		this.prefix = prefix;
		this.filename = filename;
	}

	@Override
	protected OutputStream getOut(Context context) throws IOException {
		// MODE_PRIVATE replaces any existing content, so each save rewrites the whole file.
		return context.openFileOutput(prefix + filename, Context.MODE_PRIVATE);
	}

	@Override
	protected InputStream getIn(Context context) throws IOException {
		// openFileInput throws FileNotFoundException for a missing file, so restore throws here
		// rather than returning false.
		return context.openFileInput(prefix + filename);
	}

	@Override
	public boolean destroy(Context context) throws Exception {
		File file = getFilePath(context);

		if (file.exists())
			return file.delete();

		return false;
	}

	public final File getFilePath(Context context) {
		if (path == null) {
			path = new File(context.getFilesDir().getAbsolutePath() + System.getProperty("file.separator") + prefix
					+ filename);
		}

		return path;
	}

	public final String getName() {
		return filename;
	}

	@Override
	public boolean exists(Context context) {
		return getFilePath(context).exists();
	}

}
