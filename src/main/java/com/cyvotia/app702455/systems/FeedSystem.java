/*
 * Sets up feed loading: a FallbackDownloader over HttpClient and URL downloaders with a size limit
 * from config, a FeedUrlProvider that pairs it with a CyvoTiaFeedReader, and a database-backed
 * feed store. The store can be replaced through setFeedStore, and destruction releases only the
 * downloader.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.provider.FeedUrlProvider;
import com.cyvotia.app702455.feed.reader.CyvoTiaFeedReader;
import com.cyvotia.app702455.net.FallbackDownloader;
import com.cyvotia.app702455.net.HttpClientDownloader;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.net.URLDownloader;
import com.cyvotia.app702455.orm.DBFeedStore;

public class FeedSystem extends BaseSystem {
    private IFeedStore feedStore;
    private FeedUrlProvider provider;
    private IDownloader feedDownloader;
    
    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {
        HttpClientDownloader feedHttpDownloader = new HttpClientDownloader(ctx);
        URLDownloader feedUrlDownloader = new URLDownloader(ctx);        
        // The limit defaults to 5242880 bytes (5 MiB); the URL downloader copies the HTTP one so
        // both share the same limit.
        feedHttpDownloader.setMaxDataSizeBytes(SystemConfig.getInstance().getLongProperty("feed.provider.maxDataSizeBytes", 5242880L));
        feedUrlDownloader.setMaxDataSizeBytes(feedHttpDownloader.getMaxDataSizeBytes());
        
        this.feedDownloader = new FallbackDownloader(feedHttpDownloader, feedUrlDownloader);
        this.feedDownloader.init(ctx);
        
        provider = new FeedUrlProvider(new CyvoTiaFeedReader(), feedDownloader);
        feedStore = new DBFeedStore(ctx);
        
        return true;
    }
    
    /**
     * Unchecked cast to whatever store type the caller expects; a wrong type fails with
     * ClassCastException where the caller assigns the result.
     */
    public <S extends IFeedStore> S getFeedStore() {
        return (S) feedStore;
    }

    /**
     * @param feedStore The feed store to set as the one we will use to store and retrieve data
     */
    public void setFeedStore(IFeedStore feedStore){
        // Replaces the store for every later getFeedStore caller; the previous store is simply
        // dropped.
        this.feedStore = feedStore;
    }

    public final IDownloader getFeedDownloader() {
        return this.feedDownloader;
    }

    public final FeedUrlProvider getProvider() {
        return this.provider;
    }
    
    @Override
    protected void doOnDestroy(Context ctx) throws Exception {
        // Null when creation failed before the downloader was built.
        if (this.feedDownloader != null){
            this.feedDownloader.destroy(ctx);
        }
        
        super.doOnDestroy(ctx);
    }
}
