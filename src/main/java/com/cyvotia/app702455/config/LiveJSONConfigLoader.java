package com.cyvotia.app702455.config;

import android.content.Context;

import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.net.IDownloader;
import com.cyvotia.app702455.systems.LogSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Loads the build's configuration from the host at host + "/config/" + buildId + "/config.json".
 * The last download is kept in the app's files dir and serves, without a download, while it is
 * younger than the max life. When the download fails the kept copy serves, whatever its age, and
 * without a copy the asset does.
 */
public class LiveJSONConfigLoader extends AssetJSONConfigLoader {
	private final String host;
	private final String buildId;
	private IDownloader downloader;
	/**
	 * -1 means the copy never serves while the download works.
	 */
	private long maxLifeMinutes = -1;
	private File localCopy;

	public LiveJSONConfigLoader(String file, String host, String buildId) {
		super(file);
		this.host = host;
		this.buildId = buildId;
	}

	/**
	 * Must run before loadConfig.
	 */
	public void init(Context ctx) {
		this.localCopy = new File(ctx.getFilesDir(), file);
	}

	public final void setDownloader(IDownloader downloader) {
		this.downloader = downloader;
	}

	public final void setMaxLifeMinutes(long maxLifeMinutes) {
		this.maxLifeMinutes = maxLifeMinutes;
	}

	@Override
	public AppConfig loadConfig(Context ctx) throws Exception {
		long age = System.currentTimeMillis() - localCopy.lastModified();
		AppConfig config = null;
		if (maxLifeMinutes >= 0 && localCopy.exists() && age < maxLifeMinutes * 60000L) {
			config = loadCopy(ctx);
		}
		if (config == null) {
			config = download(ctx);
		}
		if (config == null) {
			config = loadCopy(ctx);
		}
		if (config == null) {
			LogSystem.getLogger().warn("No live config, using the asset " + file);
			config = super.loadConfig(ctx);
		}
		return config;
	}

	/**
	 * Downloads and parses the live config, and keeps it as the local copy only when it parses.
	 *
	 * @return The config, or null when the download or the parse failed
	 */
	private AppConfig download(Context ctx) {
		String url = host + "/config/" + buildId + "/config.json";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int result = downloader.get(url, out, null);
		// success codes have 0x01000000 set in the type bits
		if ((result & Result.MASK) != Result.SUCCESS) {
			LogSystem.getLogger().warn("Failed to download config from [" + url + "], code " + Integer.toHexString(result));
			return null;
		}
		try {
			byte[] data = out.toByteArray();
			AppConfig config = parse(ctx, new ByteArrayInputStream(data));
			FileOutputStream copy = new FileOutputStream(localCopy);
			try {
				copy.write(data);
			} finally {
				copy.close();
			}
			LogSystem.getLogger().info("Loaded live config from [" + url + "]");
			return config;
		} catch (Exception e) {
			ErrorHandler.handleSimpleWarning("Invalid config from " + url, e);
			return null;
		}
	}

	/**
	 * @return The config of the local copy, or null when there is none or it does not parse
	 */
	private AppConfig loadCopy(Context ctx) {
		if (!localCopy.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(localCopy);
			try {
				return parse(ctx, in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ErrorHandler.handleSimpleWarning("Invalid local config copy " + localCopy, e);
			return null;
		}
	}
}
