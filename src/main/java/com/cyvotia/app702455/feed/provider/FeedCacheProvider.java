package com.cyvotia.app702455.feed.provider;

import android.content.Context;

import com.cyvotia.app702455.feed.FeedReader;
import com.cyvotia.app702455.feed.cache.CacheFeedRef;
import com.cyvotia.app702455.net.IDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
	 * Writes the downloaded feed to the cache file and parses it from there, so the file is the
	 * local copy that CacheFeedRef reads back and ages by feed.max.life.
	 */
	@Override
	public void loadFromStream(Context context, FeedProviderResult result, CacheFeedRef p,
			InputStream is) throws Exception {
		File file = getLocalTempFileForDownload(context, p);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		InputStream in = new FileInputStream(file);
		try {
			super.loadFromStream(context, result, p, in);
		} finally {
			in.close();
		}
	}

	/**
	 * The file here is the cache, so it is not marked as disposable after loading.
	 */
	@Override
	public boolean isRemoveTempFileAfterDownload() {
		return false;
	}

	
}
