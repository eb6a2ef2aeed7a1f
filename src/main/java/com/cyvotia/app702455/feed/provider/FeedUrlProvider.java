/*
 * Downloads a feed from a plain URL into a file in app storage, then parses it through the
 * inherited FeedProvider.loadFromStream. Unlike FeedCacheProvider, it reports that file as
 * removable after the download.
 */
package com.cyvotia.app702455.feed.provider;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.feed.FeedReader;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.provider.SimpleUrlProvidable;
import com.cyvotia.app702455.util.HashUtils;

import java.io.File;

/**
 * Downloads data from the URL and then parse it to the in-memory object
 * 
 * @providable SimpleUrlProvidable
 * @result FeedProviderResult
 * @model Feed
 */
public class FeedUrlProvider extends FeedProvider<SimpleUrlProvidable> {

	public FeedUrlProvider(FeedReader reader, IDownloader downloader) {
		super(reader, downloader);
	}


	@Override
	public File getLocalTempFileForDownload(Context context, SimpleUrlProvidable p) {
		String storePath = SystemManager.getInstance()
			.getStorageSystem().getManager().getAppStoragePath(context).getAbsolutePath();
		// The file is named by the MD5 hash of the URL, so the same URL always maps to the same
		// path in the app storage directory.
		String fileName = HashUtils.getMd5Hash(p.getUrl());
		return new File(storePath + System.getProperty("file.separator") + fileName);
	}

	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return true;
	}

	
}
