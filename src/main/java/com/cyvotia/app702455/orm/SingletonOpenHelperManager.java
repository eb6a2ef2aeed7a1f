/*
 * Keeps one process-wide OrmLite open helper, built lazily from a settable factory that defaults
 * to ClassNameProvidedOpenHelperFactory. release closes the helper and clears the field, so the
 * next getHelper builds a new one.
 */
package com.cyvotia.app702455.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.ClassNameProvidedOpenHelperFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class SingletonOpenHelperManager
{
	private static final SingletonOpenHelperManager instance = new SingletonOpenHelperManager();

	private OpenHelperManager.SqliteOpenHelperFactory factory;
	/**
	 * Volatile so the unlocked null check in getHelper sees a helper fully published by another
	 * thread.
	 */
	private volatile OrmLiteSqliteOpenHelper helper = null;

	private SingletonOpenHelperManager() {}
	public static final SingletonOpenHelperManager getInstance()
	{
		return instance;
	}

	public final OpenHelperManager.SqliteOpenHelperFactory getFactory()
	{
		return factory;
	}

	/**
	 * A factory set after the helper exists takes effect only after release.
	 */
	public final void setFactory(OpenHelperManager.SqliteOpenHelperFactory factory)
	{
		this.factory = factory;
	}
	
	public OrmLiteSqliteOpenHelper getHelper(Context context)
	{
		if (helper == null)
		{
			synchronized (this)
			{
				if (helper == null)
				{
					if( factory == null )
						setFactory(new ClassNameProvidedOpenHelperFactory()); //if it wasn't provided, but the helper requested, then just provide the default.
					// Later calls return this same helper whatever context they pass.
					helper = factory.getHelper(context);
				}
			}
		}

		return helper;
	}

	public void release()
	{
		synchronized (this)
		{
			if (helper != null)
			{
				try
				{
					helper.close();
				}
				//a NullPointerException from closing is ignored
				catch (NullPointerException npe)
				{
				}
				helper = null;
			}
		}
	}
}
