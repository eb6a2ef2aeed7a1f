package com.cyvotia.app702455.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.FeedEntity;
import com.cyvotia.app702455.orm.IEntity;
import com.cyvotia.app702455.orm.SingletonOpenHelperManager;
import com.cyvotia.app702455.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * This class takes care of purging dead entries from the database.
 * The amount of entries to keep is decided by the quota parameter.
 *
 */
public final class FeedEntryPurger {

	private OrmLiteSqliteOpenHelper helper;
	private Dao<Entity, String> entityDao;
	private Dao<FeedEntity, String> feedEntityDao;
	private TransactionManager tx;
	
	public FeedEntryPurger(Context c) throws SQLException {
		helper = SingletonOpenHelperManager.getInstance().getHelper(c);
		entityDao = helper.getDao(Entity.class);
		feedEntityDao = helper.getDao(FeedEntity.class);
		tx = new TransactionManager(helper.getConnectionSource());
	}
	
	/**
	 * Purge the dead entries beyond the given quota from the database.
	 * 
	 * @param quota Number of dead entities to keep
	 * @return Number of entities deleted.
	 */
	public final int purge(int quota) throws SQLException {
		Cursor c = null;
		try {
			// Find out which rows contain the entries we want to delete
			String sql = "SELECT E.url FROM Entity E where E.status=?";
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			c = readableDatabase.rawQuery(sql, new String[] {String.valueOf(IEntity.STATUS_DELETED)});
			final Set<String> fentries;
			if (c.getCount() < quota) {
				fentries = null;
			} else {
				// Skip the quota rows to keep; the cursor starts before the first row
				for (int i = 0; i <= quota; i++) {
					if (c.moveToNext()) {
						continue;
					} else {
						break;
					}
				}
				if (c.isAfterLast()) { // It was lower than the quota.
					fentries = null;
				} else {
					// Collect the rows
					fentries = new HashSet<String>();
					do {
						fentries.add(c.getString(0));
					} while (c.moveToNext());
				}
			}
			c.close();
			c = null;
			// Delete those rows within a transaction.
			int count = 0;
			if (fentries!=null && fentries.size()>0) {
				count = tx.callInTransaction(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						int counter = 0;
						for (String fentry : fentries) {
							// Delete the feed entity
							LogSystem.getLogger().info("FeedEntryPurger purging entry " + fentry);
							DeleteBuilder<FeedEntity, String> builder = feedEntityDao.deleteBuilder();
							Where<FeedEntity, String> where = builder.where();
							where.eq("entity_id", fentry);
							feedEntityDao.delete(builder.prepare());
							// Delete the entry
							DeleteBuilder<Entity, String> builder2 = entityDao.deleteBuilder();
							Where<Entity, String> where2 = builder2.where();
							where2.eq("url", fentry);
							counter += entityDao.delete(builder2.prepare());
						}
						return counter;
					}
				});
			}
			// Return
			return count;
		} finally {
			if (c!=null && !c.isClosed()) {
				c.close();
			}
		}
	}
}
