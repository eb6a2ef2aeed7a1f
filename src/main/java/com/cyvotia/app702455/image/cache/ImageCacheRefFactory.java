/*
 * Builds an ImageCacheRef for a key, using the key as the ref's URL. Thumbnail width and height
 * come from config and default to 100. Each ref is linked to the given cache so that its provider
 * loads can work.
 */
package com.cyvotia.app702455.image.cache;

import com.cyvotia.app702455.cache.ICacheableFactory;
import com.cyvotia.app702455.config.SystemConfig;

public class ImageCacheRefFactory implements ICacheableFactory<String,ImageCacheRef> {
	
	private ImageCache imageCache;

	public ImageCacheRefFactory(ImageCache imageCache) {
		super();
		this.imageCache = imageCache;
	}

	@Override
	public ImageCacheRef create(String key) {
		ImageCacheRef ref = new ImageCacheRef();
		ref.setUrl(key);
		ref.setThumbnailWidth(SystemConfig.getInstance().getIntProperty("image.thumbnail.width",100));
		ref.setThumbnailHeight(SystemConfig.getInstance().getIntProperty("image.thumbnail.height",100));
		ref.setCache(imageCache);
		return ref;
	}

}
