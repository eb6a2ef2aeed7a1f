package com.cyvotia.app702455.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.callback.FeedLoadCallBack;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.components.FeedEntity;
import com.cyvotia.app702455.feed.provider.FeedProviderResult;
import com.cyvotia.app702455.orm.IEntity;
import com.cyvotia.app702455.provider.SimpleUrlProvidable;
import com.cyvotia.app702455.section.SectionAdapter;
import com.cyvotia.app702455.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class takes care of managing information retrieval and caching, from both
 * the database and external sources on the internet. 
 *
 */
public final class FeedManager {

	private static final FeedManager instance = new FeedManager();
	private FeedLoadCallBack currentCallback;
	
	public static final FeedManager getInstance() {
		return instance;
	}
	
	public final FeedLoadCallBack loadFeed(BaseActivity caller, String url, String title, boolean recordHistory) {
		LogSystem.getLogger().info("Loading feed [" + url + "]");

		// Hide refresh button and show progress bar
		((TextView)caller.findViewById(R.id.slider_text)).setText("Loading...");
		View imgRefresh = caller.findViewById(R.id.slider_refresh);
		caller.findViewById(R.id.slider_progress).setVisibility(View.VISIBLE);
		imgRefresh.setVisibility(View.GONE);
		if (currentCallback!=null) {
			// Cancel the old one
			currentCallback.cancel();
			SystemManager.getInstance().getFeedSystem().getFeedStore().cancelLast();
		}
		SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);
		currentCallback = new FeedLoadCallBack(caller, url, title, R.id.feedview, R.id.slider, 10001, 10006, recordHistory);
		SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, currentCallback);
		return currentCallback;
	}
	
	/**
	 * Loads the given album in to the given base activity.
	 * @param caller BaseActivity to add the album to.
	 * @param url URL to the album.
	 * @param title Section of the album.
	 * @param recordHistory Flag passed on to the load callback.
	 */
	public final void loadAlbum(BaseActivity caller, String url, String title, boolean recordHistory) {
		LogSystem.getLogger().info("Loading album [" + url + "]");

		((TextView)caller.findViewById(R.id.slider_text)).setText("Loading...");
		SystemManager.getInstance().getViewSystem().showView(R.id.loaderview);
		FeedLoadCallBack callback = new FeedLoadCallBack(caller, url, title, R.id.albumview, R.id.slider, 10003, 10006, recordHistory);
		SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);
	}
	
	/**
	 * Loads a given feed given by the URL.
	 * 
	 * @param url URL to load feed from
	 * @return Feed entity filled with data
	 * @throws SQLException
	 */
	public final Feed loadFeedByUrl(String url) throws SQLException {
		Dao<Feed, String> dao = getFeedDao();
		return dao.queryForFirst(dao.queryBuilder().where().eq("url", url).prepare());
	}
	
	/**
	 * Loads a single feed entry from the database.
	 * Uses the entry's URL as identifier.
	 * 
	 * @param entryUrl URL identifying the entity to retrieve from the database
	 * @return Entity retrieved from the database or NULL if not found
	 * @throws SQLException
	 */
	public final Entity loadEntryByUrl(String entryUrl) throws SQLException {
		Dao<Entity, String> dao = getFeedEntryDao();
		return dao.queryForFirst(dao.queryBuilder().where().eq("url", entryUrl).prepare());
	}
	
	/**
	 * Retrieves a Dao object, giving access to the database.
	 * The dao object handles access to the Feed entity.
	 * 
	 * @return Feed dao object
	 * @throws SQLException
	 */
	public final Dao<Feed, String> getFeedDao() throws SQLException {
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		return helper.getDao(Feed.class);
	}
	
	/**
	 * Retrieves a Dao object, giving access to the database.
	 * The dao object handles access to the Entity (Feed entry) entity.
	 * 
	 * @return Entity dao object
	 * @throws SQLException
	 */
	public final Dao<Entity, String> getFeedEntryDao() throws SQLException {
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		return helper.getDao(Entity.class);
	}
	
	/**
	 * Load all the entries for a given feed from the database.
	 * 
	 * @param feed Feed to find entries from
	 * @return List of entries belonging to the given feed
	 * @throws SQLException
	 */
	public final List<Entity> loadByFeed(Feed feed) throws SQLException {
		// Access the DAO's
		OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
		Dao<Entity, String> entityDao = helper.getDao(Entity.class);
		Dao<FeedEntity, Integer> feedEntityDao = helper.getDao(FeedEntity.class);
		
		// Perform query
		QueryBuilder<FeedEntity, Integer> feQB = feedEntityDao.queryBuilder();
		feQB.selectColumns("entity_id");
		feQB.where().eq("feed_id", feed.getId());
		QueryBuilder<Entity, String> eQB = entityDao.queryBuilder();
		// Skip dead entries
		eQB.where().in("url", feQB).and().ne("status", IEntity.STATUS_DELETED);
		eQB.orderBy("pubdate", false);
		eQB.orderBy("dateCreated", true);
		PreparedQuery<Entity> query = eQB.prepare();
		return entityDao.query(query);
	}

	public final Map<String, Entity> loadAsMap(Feed feed) throws SQLException {
		Map<String, Entity> feedEntries = null;
		// Create map of entries to merge with
		List<Entity> existingEntries = loadByFeed(feed);
		if (existingEntries!=null) {
			feedEntries = new TreeMap<String, Entity>();
			for (Entity existingEntry : existingEntries) {
				feedEntries.put(existingEntry.getUrl(), existingEntry);
			}
		}
		return feedEntries;
	}
	
	/**
	 * Update the given feed from the network in a separate thread (off the UI)
	 * 
	 * @param c Activity context to associate
	 * @param source Location of the feed
	 * @param callback Callback to execute when ready
	 */
	public final void updateFeedAsync(Context c, String source, ICallback<Feed> callback) {
		FeedUpdateTask task = new FeedUpdateTask(c, callback);
		task.execute(source);
	}
	
	/**
	 * Update the given feed from the network in the current thread
	 * 
	 * @param c Activity context to associate
	 * @param source Location of the feed
	 * @param callback Callback to execute when ready
	 * @return Feed updated with the given source
	 */
	public final FeedProviderResult updateFeed(Context c, String source, ICallback<Feed> callback) {
		return getAndMerge(c, source, callback);
	}
	
	/**
	 * Load the section list into the given activity.
	 * 
	 * @param callingActivity Activity holding the section list
	 * @param listener Listener for clicks on a section
	 */
	public final void loadSections(BaseActivity callingActivity, AdapterView.OnItemClickListener listener) {
		ListView sectionList = (ListView) callingActivity.findViewById(R.id.section_list);
		SectionAdapter adapter = new SectionAdapter(callingActivity);
		sectionList.setAdapter(adapter);
		sectionList.setOnItemClickListener(listener);
	}
	
	/**
	 * Common logic for sync /async feed retrieval and merging
	 * 
	 * @param c Activity context
	 * @param source Source location URI
	 * @param callback Callback to call when done
	 * @return Merged feed entity
	 */
	private final FeedProviderResult getAndMerge(Context c, String source, ICallback<Feed> callback) {
		Feed feed = null;
		FeedProviderResult presult=null;
		try {
			// Load existing feed
			feed = loadFeedByUrl(source);
			// Download the feed
			SimpleUrlProvidable ref = new SimpleUrlProvidable(source);
            presult = SystemManager.getInstance().getFeedSystem().getProvider().getData(c, ref, callback);
            if ((presult.getResult() & Result.MASK) == Result.SUCCESS) {
				// Show saving and convert
				if (callback!=null) {
					callback.onMessage("Saving...");
				}
				Feed remoteFeed = presult.getData();
				if (remoteFeed!=null) {
					if (feed==null) { // First update
						feed = remoteFeed;
						OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
						Dao<Feed, String> dao = helper.getDao(Feed.class);
						dao.create(feed);
					}
					// Merge
					List<Entity> entries = remoteFeed.getEntries();
					// Merge with existing entries
					FeedEntryMerger merger = new FeedEntryMerger(c, feed);
					merger.merge(entries, callback);
				}
				// Update the feed with entries from the database
				if (feed!=null) {
					feed.setEntries(loadByFeed(feed));
					// Update timestamp
					feed.setLastUpdated(new Date());
					getFeedDao().update(feed);
				}
				// Update UI
				if (callback!=null) {
					callback.onCompleteImmediate(feed, presult.getResult());
				}
			} else { // Download failure
				if (callback != null) {
					callback.onError(new Exception("Feed download failed with result ["
                            + Result.decode(presult.getResult()) + "]"), presult.getResult());
				}
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
			if (callback!=null) {
				callback.onError(e, Result.RESULT_FAIL_INTERNAL_ERROR);
			}
		}
        if(presult!=null){
        	presult.setData(feed);
        } else {
        	presult= new FeedProviderResult();
            presult.setResult(Result.RESULT_FAIL_NOT_FOUND);
        }
		return presult;
	}
	
	private final class FeedUpdateTask extends AsyncTask<String, Void, Feed> {
		
		private ICallback<Feed> callback;
		private Context context;
		private FeedProviderResult presult;
		
		public FeedUpdateTask(Context context, ICallback<Feed> callback) {
			this.callback = callback;
			this.context = context;
		}
		
		@Override
		protected Feed doInBackground(String... params) {
			presult = getAndMerge(context, params[0], callback);
			return presult.getData();
		}
		
		@Override
		protected void onPostExecute(Feed result) {
			if (callback!=null) {
				callback.onCompleteUI(result, presult.getResult());
			}
		}
	}
}
