/*
 * Represents one cached image keyed by URL, keeping only a small thumbnail bitmap in memory while
 * the full image sits in the file from getFile. A load first tries the local store: it reuses the
 * "_thumb" file, or derives a thumbnail from the full image file and saves it. Otherwise
 * loadFromProvider asks the owning ImageCache's provider for the bitmap and writes both the full
 * image and the thumbnail as PNG. getImage decodes the full image from disk on every call.
 * onRemove recycles the thumbnail and, when destroying, deletes the thumbnail file.
 */
package com.cyvotia.app702455.image.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.cache.remote.RemoteCachePersistable;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.image.provider.ImageProviderResult;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.ui.SafeBitmapDrawable;
import com.cyvotia.app702455.util.ImageUtils;
import com.cyvotia.app702455.util.Vector2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageCacheRef extends RemoteCachePersistable 
{
	/**
	 * isDataLoaded reports true only while this is set and not recycled.
	 */
	private Bitmap thumbnail;
	/**
	 * Starts at 100x100; the factory overwrites both sides from config.
	 */
	private int thumbnailWidth = 100;
	private int thumbnailHeight = 100;
	private ImageCache cache;
	/**
	 * x is the width and y is the height of the last full image decoded or fetched.
	 */
	private Vector2D originalDimensions;
	/**
	 * Built once from the thumbnail and cleared in onRemove.
	 */
	private SafeBitmapDrawable thumbnailDrawable;
	
	public final SafeBitmapDrawable getImage(Context context) 
	{
		// Yields null when the file is missing or decoding fails, so callers must check the
		// result.
		Bitmap image = this.loadImage(context);
		SafeBitmapDrawable imageDrawable = null;
        if(image != null) {
        	imageDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), image);
        }
		return imageDrawable;
	}
	
	public final SafeBitmapDrawable getThumbnail()
	{
		if(thumbnailDrawable == null && thumbnail != null)
		{
			thumbnailDrawable = new SafeBitmapDrawable(SystemManager.getInstance().getDeviceSystem().getResources(), thumbnail);
		}
		return thumbnailDrawable;
	}
	
	private final Bitmap loadImage(Context context)
	{
		Bitmap image = null;
		File imageFile = this.getFile(context);
		if(imageFile.exists())
		{
			try 
			{
				LogSystem.getLogger().info("Loading image from disk");
				image = ImageUtils.load(imageFile);
				setOriginalDimensions(image);
			} 
			catch (IOException e) 
			{
				// Decode failures, including running out of memory, are reported and leave image
				// null.
				ErrorHandler.handleException(e);
			} 
			catch (OutOfMemoryError e) 
			{
				ErrorHandler.handleException(e);
			}
		}
		return image;		
	}
	
	// Only the thumbnail is persisted here
	@Override
	public synchronized boolean save(Context context) throws Exception {
		// Returns false when no thumbnail is held.
		return this.saveThumbnail(context);
	}
	
	public File getThumbnailFile(Context context){
		// For example, a path ending "/abc" becomes "/abc_thumb".
		return new File(getFile(context).getAbsolutePath()+"_thumb");
	}
	
	private boolean saveThumbnail(Context context) throws IOException
	{
		if(thumbnail != null)
		{
			File thumbfile = this.getThumbnailFile(context);
			// An existing file counts as saved and is never overwritten by a newer thumbnail.
			if(thumbfile.exists())
				return true;

			OutputStream out = null;
			try 
			{
				if(thumbnail != null)
				{
					out = new FileOutputStream(thumbfile);
					// PNG is lossless, so the quality value of 90 is ignored.
					thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
				}
				else
				{
					LogSystem.getLogger().error("Thumbnail is null, but CANNOT BE!");
					return false;
				}
				
			} 
			finally 
			{
				if (out != null) {
					// Closing in finally releases the stream even if compress throws.
					out.close();
				}
			}
			return true;
		}
		return false;
	}

	
	private boolean saveImage(Context context, Bitmap image) throws IOException
	{
		File file = this.getFile(context);
		// As with thumbnails, an existing file short-circuits and is reported as saved.
		if(file.exists())
			return true;
		
		OutputStream out = null;
		boolean saved = false;
		if(image != null){
			try {
				out = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG,90, out);
				saved = true;
			} 
			finally 
			{
				if (out != null) {
					out.close();
				}
			}
		}
		// False only when image is null.
		return saved;		
	}

	@Override
	public boolean isDataLoaded(Context context) 
	{
		return thumbnail != null && !thumbnail.isRecycled();
	}
		
	@Override
	public synchronized boolean onRemove(Context context, boolean destroy)
	{
		// The drawable is cleared too so getThumbnail never returns one that wraps a recycled
		// bitmap.
		if(thumbnail != null)
		{
			thumbnail.recycle();
			thumbnail = null;
		}
		thumbnailDrawable = null;
		
		// A removal without destroy keeps the thumbnail file, so a later loadFromLocalStore can
		// reuse it.
		if(destroy)
		{
			File thumb = getThumbnailFile(context);
			if(thumb.exists())
			{
				thumb.delete();
			}
		}
		return super.onRemove(context, destroy);
	}

	@Override
	protected <T> int loadFromLocalStore(Context context, ICallback<T> callback) {
		// Remains RESULT_SUCCESS_FILE unless a failure case below overwrites it.
		int result = Result.RESULT_SUCCESS_FILE;
		File thumbFile = this.getThumbnailFile(context);
		try {
			// The full image is decoded first, which also records its dimensions.
			Bitmap image = this.loadImage(context);
			try {
			if(thumbFile.exists()){
				thumbnail = ImageUtils.load(thumbFile);	
			}
			else{
				// Neither file is on disk, so the result becomes RESULT_FAIL_NOT_FOUND.
				if(image == null){
					result=Result.RESULT_FAIL_NOT_FOUND;
				}else {
					thumbnail = ImageUtils.getAsThumbnail(image, this.getThumbnailWidth(), this.getThumbnailHeight());
					saveThumbnail(context);
				}
			}
			}finally{
				if(image!=null){
					// The full bitmap is recycled on every path; only the thumbnail stays in
					// memory.
					image.recycle();
				}
			}
		} catch (IOException e) {
			result=Result.RESULT_FAIL_IO_ERROR;
			ErrorHandler.handleException(e);
		} catch (OutOfMemoryError e) {
			result=Result.RESULT_FAIL_OUT_OF_MEMORY;
			ErrorHandler.handleException(e);
		}
			
		return result;
	}

	@Override
	protected <T> int loadFromProvider(Context context, ICallback<T> callback) {
		int retVal;
		// cache must have been set, or this dereference fails.
		if(cache.getImageProvider()!=null){
			LogSystem.getLogger().info("Loading image from provider");
			ImageProviderResult result = cache.getImageProvider().getData(context,this, callback);
			// The provider's result code is returned unless saving later throws an IOException.
			retVal = result.getResult();
			if(result.getData()!=null){
				Bitmap image = null;
				try{
					image = result.getData();
					if(image != null)
					{
						this.setOriginalDimensions(image);
						try {
							// The full image is written before the thumbnail is derived; an
							// IOException in either step turns the result into
							// RESULT_FAIL_IO_ERROR.
							this.saveImage(context, image);	
							thumbnail = ImageUtils.getAsThumbnail(image, this.getThumbnailWidth(), this.getThumbnailHeight());
							saveThumbnail(context);
						} catch (IOException e) {
							retVal=Result.RESULT_FAIL_IO_ERROR;
							ErrorHandler.handleException(e);
						} 
					}
					
				}finally{
					if(image !=null){
						image.recycle();
					}
				}
			}
		}else{
			retVal=Result.RESULT_FAIL_NO_PROVIDER;
		}
		return retVal;
	}

	public final ImageCache getCache() {
		return cache;
	}

	/**
	 * Called by ImageCache.put and by the factory.
	 */
	protected final void setCache(ImageCache cache) {
		this.cache = cache;
	}

	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}
	
	public final Vector2D getOriginalDimensions(){
		// Before any image is loaded, this returns an empty Vector2D rather than null.
		if(originalDimensions == null)
			originalDimensions = new Vector2D();
		return originalDimensions;
	}
	
	private final void setOriginalDimensions(Bitmap image){
		if(image != null){
			if(originalDimensions == null)
				originalDimensions = new Vector2D();
			
			this.originalDimensions.x = image.getWidth();
			this.originalDimensions.y = image.getHeight();
		}
	}	
}
