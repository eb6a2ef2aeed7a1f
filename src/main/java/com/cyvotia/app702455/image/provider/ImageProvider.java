/*
 * Decodes downloaded image data into Bitmaps for a provider that fetches data by URL, and records
 * the outcome in an ImageProviderResult. The UrlDataProvider base drives the download, while this
 * subclass supplies the result object and the decode step. It also downloads into the cache
 * reference's own file, and keeps that file in place afterwards because removal is declined.
 * Decode failures become result codes, except exceptions other than OutOfMemoryError, which
 * propagate to the caller.
 */
package com.cyvotia.app702455.image.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.image.cache.ImageCacheRef;
import com.cyvotia.app702455.io.PatchInputStream;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.provider.UrlDataProvider;

import java.io.File;
import java.io.InputStream;

public class ImageProvider extends UrlDataProvider<Bitmap, ImageCacheRef, ImageProviderResult> {
	
	public ImageProvider(IDownloader downloader){
		super(downloader);
	}
	
	@Override
	public ImageProviderResult createResult() {
		return new ImageProviderResult();
	}

	@Override
	public void loadFromStream(Context context, ImageProviderResult result, ImageCacheRef imageRef,
								  InputStream stream) throws Exception {

		// Lowercased so that "PHOTO.JPG" still matches; "photo.jpeg" does not end in "jpg" and
		// takes the plain decode path.
		String url = imageRef.getUrl().toLowerCase();
		try {
	        Bitmap bmp;

	        if ( url.endsWith("jpg") ) {
	        	bmp = BitmapFactory.decodeStream(new PatchInputStream(stream));
	        } else {
		        bmp = BitmapFactory.decodeStream(stream);
	        }
	
	        // BitmapFactory returns null rather than throwing when the bytes cannot be decoded, so
	        // that case becomes a not-found result.
	        if ( bmp != null ) {
	            result.setData(bmp);
	            result.setResult(Result.RESULT_SUCCESS);
	        } else {
	            result.setResult(Result.RESULT_FAIL_NOT_FOUND);
	        }
		} catch ( OutOfMemoryError e) {
			ErrorHandler.handleException(e);
			result.setResult(Result.RESULT_FAIL_OUT_OF_MEMORY);
		}
	}

	@Override
	public File getLocalTempFileForDownload(Context context, ImageCacheRef imageRef) {
		// The download target is the reference's own file, and the false return below leaves it
		// there.
		return imageRef.getFile(context);
	}
	
	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return false;
	}
}
