/*
 * Cache entry keyed by a URL whose data lives in a file named by the MD5 hash of that URL.
 * loadData tries the subclass's local store first. It falls back to the subclass's provider when
 * the local result fails or has expired, but only while the connection system reports CONNECTED. A
 * successful provider load records the current time. serialize and deserialize carry the last
 * result, the URL and that load time as a three-entry string map.
 */
package com.cyvotia.app702455.cache.remote;

import android.content.Context;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.cache.async.IAsyncCacheable;
import com.cyvotia.app702455.cache.store.AndroidCachePersistable;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.provider.IProvidable;
import com.cyvotia.app702455.systems.ConnectionSystem;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.HashUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class RemoteCachePersistable extends AndroidCachePersistable<String>
		implements IAsyncCacheable<String>, IProvidable {
	protected String url;
	/**
	 * Holds RESULT_NEW until a load or deserialize sets a real result.
	 */
	protected int lastResult = Result.RESULT_NEW;
	/**
	 * Counts load attempts. It changes only through incrementAttempts and is not part of
	 * serialize, so it starts again at 0 after a restore.
	 */
	protected int attempts = 0;
	/**
	 * Stays -1 until a provider load succeeds or deserialize restores a stored time.
	 */
	protected long lastTimeLoadedFromProvider = -1;

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getLastResult() {
		return lastResult;
	}

	@Override
	public void setLastResult(int lastResult) {
		this.lastResult = lastResult;
	}

	/**
	 * AndroidCachePersistable.getFile caches the File on its first call, so url must be set before
	 * then; changing url afterwards does not move the backing file.
	 */
	@Override
	public String getFileName() {
		return HashUtils.getMd5Hash(url);
	}

	@Override
	public void deserialize(Context context, Map<String, String> data) {
		lastResult = Integer.parseInt(data.get("result"));
		lastTimeLoadedFromProvider = Long.parseLong(data.get("lastTimeLoadedFromProvider"));
		url = data.get("url");
	}
	
	@Override
	public Map<String, String> serialize(Context context) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("result", String.valueOf(lastResult));
		data.put("url", url);
		data.put("lastTimeLoadedFromProvider", String.valueOf(lastTimeLoadedFromProvider));
		return data;
	}

	@Override
	public <T> int loadData(Context context, ICallback<T> callback) {
		// The local store is tried first; the provider is called only when the local result has
		// is a failure, or is RESULT_SUCCESS_EXPIRED.
		int result = loadFromLocalStore(context, callback);

		// Masking with Result.MASK sends every result whose masked value equals RESULT_FAIL to the
		// provider, not only RESULT_FAIL itself.
		if ((result & Result.MASK) == Result.RESULT_FAIL) {
			result = doProviderLoad(context, callback);

			// Only a successful provider load updates the timestamp, so a failed fallback leaves
			// the earlier time, or -1, in place.
			if ((result & Result.MASK) == Result.SUCCESS)
				lastTimeLoadedFromProvider = System.currentTimeMillis();
		} else if (result == Result.RESULT_SUCCESS_EXPIRED) {
			LogSystem.getLogger().info(url + " has expired, force load from provider...");
			// On expiry the result stays RESULT_SUCCESS_EXPIRED unless the provider load succeeds.
			int newResult = doProviderLoad(context, callback);

			if ((newResult & Result.MASK) == Result.SUCCESS) {
				lastTimeLoadedFromProvider = System.currentTimeMillis();
				result = newResult;
			}
		}

		return result;
	}
	
	/**
	 * Reads the shared connection state on every call. When offline it reports
	 * RESULT_FAIL_NO_CONNECTION without calling loadFromProvider.
	 */
	private final <T> int doProviderLoad(Context context, ICallback<T> callback) {
		// When not connected, the provider is never called.
		if (SystemManager.getInstance().getConnectionSystem().getConnectionState()
				.equals(ConnectionSystem.State.CONNECTED))
			return loadFromProvider(context, callback);
		else
			return Result.RESULT_FAIL_NO_CONNECTION;
	}

	protected abstract <T> int loadFromLocalStore(Context context, ICallback<T> callback);

	protected abstract <T> int loadFromProvider(Context context, ICallback<T> callback);

	/**
	 * Returns true without reading the file, replacing FilePersistable.restore. As a result,
	 * AndroidCachePersistable.onGet reports success without calling deserialize.
	 */
	@Override
	public boolean restore(Context context) throws Exception {
		return true;
	}

	@Override
	public String getKey() {
		return url;
	}

	@Override
	public final int getAttempts() {
		return attempts;
	}

	@Override
	public final void incrementAttempts() {
		attempts++;
	}

	public final long getLastTimeLoadedFromProvider() {
		return lastTimeLoadedFromProvider;
	}
}
