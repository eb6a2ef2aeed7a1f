/*
 * Writes a parsed feed's entries into the database for the EntityMerger base class, keyed by entry
 * URL. Two raw queries report which URLs this feed already holds. Three write paths create, update
 * or soft-delete Entity rows, and each batch runs in one transaction on the shared helper's
 * connection. Every created entry also gets a FeedEntity row linking it to the feed given at
 * construction, and both queries look for entries only through that link.
 */
package com.cyvotia.app702455.feed;

import android.content.Context;

import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.feed.components.FeedEntity;
import com.cyvotia.app702455.orm.EntityMerger;
import com.cyvotia.app702455.orm.IEntity;
import com.cyvotia.app702455.orm.SingletonOpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Merger for Feeds and Entries in to the database.
 *
 */
public class FeedEntryMerger extends EntityMerger<Entity, String> {

	/**
	 * Comes from SingletonOpenHelperManager, and the DAOs and transaction manager below are all
	 * taken from it, so writes and transactions share one connection source.
	 */
	private OrmLiteSqliteOpenHelper helper;
	private Dao<Entity, String> entityDao;
	private Dao<FeedEntity, String> feedEntityDao;
	private Feed feed;
	private TransactionManager tx;
	
	public FeedEntryMerger(Context c, Feed feed) throws SQLException {
		// Initialize
		helper = SingletonOpenHelperManager.getInstance().getHelper(c);
		entityDao = helper.getDao(Entity.class);
		feedEntityDao = helper.getDao(FeedEntity.class);
		this.feed = feed;
		tx = new TransactionManager(helper.getConnectionSource());
	}
	
	/**
	 * @return Collection of all of the unique IDs of the entries belonging to 
	 * 		   the given feed.
	 */
	@Override
	public Collection<String> getAllIdentifiers() {
		GenericRawResults<String[]> queryRaw = null;
		Set<String> feedEntryIDs = null;
		try {
			// Joins through FeedEntity so only URLs linked to this feed come back; the feed id is
			// the single bound parameter.
			String sql = "SELECT E.url FROM Entity E "
					+"INNER JOIN FeedEntity FE ON FE.entity_id = E.url "
					+"INNER JOIN Feed F ON F.id = FE.feed_id "
					+"WHERE F.id=?";
	    	queryRaw = entityDao.queryRaw(sql, String.valueOf(feed.getId()));
	    	// The TreeSet drops duplicate URLs. If the query throws first, the method returns null
	    	// rather than an empty set.
	    	feedEntryIDs = new TreeSet<String>();
			// Rows are String[] objects that contain each result column in the rows
	    	List<String[]> results = queryRaw.getResults();
			for (String[] resultArray : results) {
				feedEntryIDs.add(resultArray[0]);
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
		} finally {
			if (queryRaw!=null) {
				try {
					queryRaw.close();
				} catch (SQLException e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		return feedEntryIDs;
	}

	@Override
	public Collection<String> getMatchingIdentifiers(Collection<Entity> newEntries) {
		Set<String> existingEntryIDs = null;
		// Null or empty input skips the query and returns null.
		if (newEntries!=null && newEntries.size()>0) {
			GenericRawResults<String[]> queryRaw = null;
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT E.url FROM Entity E WHERE E.url IN (");
				// Bind the URLs and this feed's id as arguments instead of inlining them in the SQL
				String[] args = new String[newEntries.size() + 1];
				int i=0;
				for (Entity e : newEntries) {
					if (i>0) {
						sb.append(",");
					}
					sb.append("?");
					args[i] = String.valueOf(e.getUrl());
					i++;
				}
				// Only this feed's entries match; an entry stored for another feed is linked as new
				sb.append(") AND E.url IN (SELECT FE.entity_id FROM FeedEntity FE WHERE FE.feed_id=?)");
				args[i] = String.valueOf(feed.getId());
		    	queryRaw = entityDao.queryRaw(sb.toString(), args);
		    	// Collect it
		    	existingEntryIDs = new TreeSet<String>();
		    	// Rows are String[] objects that contain each result column in the rows
		    	List<String[]> results = queryRaw.getResults();
				for (String[] resultArray : results) {
					existingEntryIDs.add(resultArray[0]);
				}
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			} finally {
				if (queryRaw!=null) {
					try {
						queryRaw.close();
					} catch (SQLException e) {
						ErrorHandler.handleException(e);
					}
				}
			}
		}
		return existingEntryIDs;
	}

	@Override
	public int update(final Collection<Entity> entities) {
		int count = 0;
		if (entities!=null) {
			try {
				count = tx.callInTransaction(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						int counter = 0;
						Calendar calendar = Calendar.getInstance();
						for (Entity entity : entities) {
							// Each entity is stamped one second after the previous one. A batch of
							// three started at 10:00:00 gets 10:00:01, 10:00:02 and 10:00:03, in
							// iteration order.
							calendar.add(Calendar.SECOND, 1);
							entity.setDateModified(calendar.getTime());
							// Only an update that changes exactly one row is counted. An exception
							// aborts the transaction, and the method then returns 0.
							boolean ok = (entityDao.update(entity)==1);
							if (ok) counter++;
						}
						return counter;
					}
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			}
		}
		return count;
	}

	@Override
	public int create(final Collection<Entity> entities) {
		int count = 0;
		if (entities!=null) {
			try {
				count = tx.callInTransaction(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						int counter = 0;
						Calendar calendar = Calendar.getInstance();
						for (Entity entity : entities) {
							// Staggered creation times keep the incoming order, because
							// FeedManager.loadByFeed sorts by pubdate descending and then by
							// dateCreated ascending.
							calendar.add(Calendar.SECOND, 1);
							entity.setDateCreated(calendar.getTime());
							// Add the entry, or refresh it when another feed already holds it
							boolean ok = (entityDao.createOrUpdate(entity).getNumLinesChanged()==1);
							// Also add a FeedEntity entry
							FeedEntity fe = new FeedEntity();
							fe.setFeed(feed);
							fe.setEntity(entity);
							// An entry counts only when both its own row and its link row report
							// one changed line.
							ok &= (feedEntityDao.create(fe)==1);
							if (ok) counter++;
						}
						return counter;
					}
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			}
		}
		return count;
	}

	@Override
	public int delete(final Collection<String> deleteIDs) {
		int count = 0;
		if (deleteIDs!=null) {
			try {
				count = tx.callInTransaction(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						int counter = 0;
						for (String deleteID : deleteIDs) {
							boolean ok = false;
							Entity entry = entityDao.queryForId(deleteID);
							if (entry!=null) {
								// Soft delete: the row stays, FeedManager.loadByFeed hides it, and
								// FeedEntryPurger removes it later.
								entry.setStatus(IEntity.STATUS_DELETED);
								entry.setDateModified(new Date());
								ok = (entityDao.update(entry)==1);
							}
							if (ok) counter++;
						}
						return counter;
					}
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			}
		}
		return count;
	}
	
	@Override
	public boolean delete(String deleteID) {
		try {
			// Does the same soft delete as the batch form, for one ID and without a transaction.
			// Returns false when the row is missing, when the update changes no row, or on
			// SQLException.
			Entity entry = entityDao.queryForId(deleteID);
			if (entry!=null) {
				entry.setStatus(IEntity.STATUS_DELETED);
				entry.setDateModified(new Date());
				return entityDao.update(entry)==1;
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}
}
