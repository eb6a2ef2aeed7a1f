/*
 * Builds the image pipeline: a FallbackDownloader over HttpClient and URL downloaders, an
 * ImageProvider on top of it, and an ImageCache that uses that provider, after which saved entries
 * are restored from the store named image.cache. Lifecycle destruction only saves the cache back,
 * and pause and resume are passed on to the image cache. destroy() is separate from that lifecycle
 * and releases the cache and the provider.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.cache.store.AndroidCacheStore;
import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.image.cache.ImageCache;
import com.cyvotia.app702455.image.cache.ImageCacheRef;
import com.cyvotia.app702455.image.cache.ImageCacheRefFactory;
import com.cyvotia.app702455.image.provider.ImageProvider;
import com.cyvotia.app702455.net.FallbackDownloader;
import com.cyvotia.app702455.net.HttpClientDownloader;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.net.URLDownloader;

public class CacheSystem extends BaseSystem {

    private ImageProvider imageProvider;
    private ImageCache imageCache;
    private IDownloader imageDownloader;

    private AndroidCacheStore<String, ImageCacheRef, ImageCache> imageStore;

    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {

        HttpClientDownloader imageHttpDownloader = new HttpClientDownloader(ctx);
        URLDownloader imageUrlDownloader = new URLDownloader(ctx);
        // The size limit comes from config and defaults to 5242880 bytes (5 × 1024 × 1024, i.e. 5
        // MiB); the URL downloader copies it so both downloaders share one limit.
        imageHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("image.provider.maxDataSizeBytes", 5242880L));
        imageUrlDownloader.setMaxDataSizeBytes(imageHttpDownloader.getMaxDataSizeBytes());
        this.imageDownloader = new FallbackDownloader(imageHttpDownloader, imageUrlDownloader);
        this.imageDownloader.init(ctx);
        
        imageProvider = new ImageProvider(this.imageDownloader);
        imageCache = new ImageCache(ctx);
        imageCache.setImageProvider(imageProvider);
        imageCache.setObjectFactory(new ImageCacheRefFactory(imageCache));
        imageCache.setMaxAttempts(SystemConfig.getInstance().getIntProperty("image.cache.maxAttempts", 5));
        // Max attempts defaults to 5 when image.cache.maxAttempts is unset.
        imageCache.init(ctx);

        // The store must exist before restore below, and save and restore both depend on it.
        this.imageStore = new AndroidCacheStore<String, ImageCacheRef, ImageCache>("image.cache");

        //attempt to restore the cache
        this.restore(ctx);

        return true;
    }

    @Override
    protected void doOnDestroy(Context ctx) throws Exception {
        //save the cache
        save(ctx);
    }

    @Override
    public void onPause(Context ctx) throws Exception {
        // The cache is null when doOnCreate hasn't run or threw before building it.
        if (this.imageCache != null) {
            imageCache.pause();
        }

        super.onPause(ctx);
    }

    @Override
    public void onResume(Context ctx) throws Exception {
        if (this.imageCache != null) {
            imageCache.resume();
        }

        super.onResume(ctx);
    }

     public ImageCache getImageCache(){
        return this.imageCache;
    }

    public void save(Context ctx) throws Exception {
        // Requires doOnCreate to have run, because imageStore is only assigned there; restore has
        // the same requirement.
        this.imageStore.save(ctx, this.imageCache);
    }

    public void restore(Context ctx) throws Exception {
        this.imageStore.restore(ctx, this.imageCache);
    }

    public void destroy(Context ctx) throws Exception {
        // Each part is checked on its own, so a partly built system still releases whatever
        // exists.
        if (this.imageCache != null){
            imageCache.destroy(ctx);
        }

        if (this.imageProvider != null){
            imageProvider.destroy(ctx);
        }
    }
}
