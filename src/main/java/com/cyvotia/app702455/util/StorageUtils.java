package com.cyvotia.app702455.util;

import android.os.Environment;

public final class StorageUtils {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
