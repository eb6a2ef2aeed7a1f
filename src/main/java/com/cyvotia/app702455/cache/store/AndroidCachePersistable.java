/*
 * Persistable cache item backed by one file in the app storage directory, named by the subclass's
 * getFileName. The FilePersistable save and restore read and write this file. The cache hooks
 * onPut and onGet map to save and restore, with any exception passed to ErrorHandler and reported
 * as false. onRemove deletes the file only for expired removals.
 */
package com.cyvotia.app702455.cache.store;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.ICacheable;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AndroidCachePersistable<K extends Comparable<K>> extends FilePersistable implements ICacheable<K> {
	/**
	 * Built lazily on the first getFile call and reused afterwards, so the storage path and file
	 * name are fixed at that point.
	 */
	private File file;

	/**
	 * Returns false when there was no file to delete, as well as when the delete fails.
	 */
	@Override
	public boolean destroy(Context context) {
		File file = getFile(context);

		if (file.exists())
			return file.delete();

		return false;
	}

	public final File getFile(Context context) {
		if (file == null) {
			File path = getFilePath(context);
			file = new File(path.getAbsolutePath() + System.getProperty("file.separator") + getFileName());
		}

		return file;
	}

	public abstract String getFileName();

	@Override
	public boolean exists(Context context) {
		return getFile(context).exists();
	}

	/**
	 * Wraps the absolute path in a new File rather than handing back the storage system's File
	 * object.
	 */
	protected final File getFilePath(Context context) {
		return new File(SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context)
				.getAbsolutePath());
	}

	@Override
	public long getSizeInBytes(Context context) {
		File file = getFile(context);

		if (file != null && file.exists())
			return file.length();

		return 0;
	}

	/**
	 * A removal that is not expired keeps the file and returns true. An expired one returns the
	 * result of the delete, or true when no file exists.
	 */
	@Override
	public boolean onRemove(Context context, boolean expired) {
		if (expired) {
			File file = getFile(context);

			if (file != null && file.exists()) {
				LogSystem.getLogger().debug("Deleting file " + file.getAbsolutePath() + " in onRemove()");
				return file.delete();
			}
		}

		return true;
	}

	/**
	 * The key is ignored; a failing save is logged through ErrorHandler and turns into false
	 * instead of propagating.
	 */
	@Override
	public boolean onPut(Context context, K key) {
		boolean result = false;
		try {
			result = save(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);			
		}
		return result;
	}

	@Override
	public boolean onGet(Context context) {
		boolean result = false;
		try {
			result = restore(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);			
		}
		return result;
	}

	@Override
	protected OutputStream getOut(Context context) throws IOException {
		return new FileOutputStream(getFile(context));
	}

	@Override
	protected InputStream getIn(Context context) throws IOException {
		return new FileInputStream(getFile(context));
	}
}
