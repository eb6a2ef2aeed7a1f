package com.cyvotia.app702455.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {

	/**
	 * Decodes the image file; null when it holds no image that can be decoded.
	 */
	public static Bitmap load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes the image in the stream; null when it holds no image that can be decoded.
	 */
	public static Bitmap load(InputStream in) throws IOException {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * A new bitmap of the image scaled down, keeping its aspect ratio, to fit in width x height.
	 * Smaller images are copied at their own size. The image itself is left untouched, so the
	 * caller may recycle it.
	 */
	public static Bitmap getAsThumbnail(Bitmap image, int width, int height) {
		float scale = Math.min(1f, Math.min((float) width / image.getWidth(), (float) height / image.getHeight()));
		int w = Math.max(1, Math.round(image.getWidth() * scale));
		int h = Math.max(1, Math.round(image.getHeight() * scale));
		Bitmap thumbnail = Bitmap.createScaledBitmap(image, w, h, true);
		if (thumbnail == image) {
			thumbnail = image.copy(image.getConfig(), false);
		}
		return thumbnail;
	}
}
