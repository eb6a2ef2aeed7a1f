package com.cyvotia.app702455.feed.provider;

import android.content.Context;

import com.cyvotia.app702455.feed.FeedReader;
import com.cyvotia.app702455.feed.cache.CacheFeedRef;
import com.cyvotia.app702455.net.IDownloader;

import java.io.File;

/**
 * Provides feed data from the cache file.
 * In assumption the cache file is local file on file system
 * 
 * @model Feed
 * @providableRef CacheFeedRef
 * @result FeedProviderResult
 */
public class FeedCacheProvider extends FeedProvider<CacheFeedRef> {

	public FeedCacheProvider(FeedReader reader, IDownloader downloader) {
		super(reader, downloader);
	}

	
	/**
	 * The target file is the cache file itself, so the data is read where it already lives.
	 */
	@Override
	public File getLocalTempFileForDownload(Context context, CacheFeedRef p) {
		return p.getFile(context);
	}

	/**
	 * The file here is the cache, so it is not marked as disposable after loading.
	 */
	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return false;
	}

	
}
