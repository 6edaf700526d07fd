/*
 * Caches one writable SQLiteDatabase from its helper. open and getdb return the cached handle and
 * create it on first use. close and releasedb close the helper and clear the cache, so the next
 * open creates a new connection. Subclasses call getdb and releasedb around each unit of work.
 */
package com.ralnovel.db;

import android.database.sqlite.SQLiteDatabase;

public class DbAdapter 
{
	private SQLiteDatabase db = null;
	private DbOpenHelper dbHelper;
	
	public DbAdapter(DbOpenHelper	dboph)
	{
		dbHelper = dboph;
	}
	
	/**
	 * open db connection
	 * @return
	 */
	protected SQLiteDatabase open() 
	{
		if (db == null) 
		{
			db = dbHelper.getWritableDatabase();
		}
		
		return db;
	}

	/**
	 * close db connection
	 */
	protected void close() 
	{
		if (db != null) 
		{
			dbHelper.close();
			db = null;
		}
	}
	
	/**
	 * get db object
	 * @return
	 */
	protected SQLiteDatabase getdb()
	{
		return open();
	}
	
	/**
	 * release db object
	 */
	protected void releasedb()
	{
		close();
	}
}
