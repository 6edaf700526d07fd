/*
 * Adapts SQLiteOpenHelper so subclasses supply only a file name and version and implement
 * onCreateImp and onUpgradeImp. The framework reaches these through onCreate on first open and
 * onUpgrade when the version rises. A null cursor factory selects the default cursors.
 */
package com.ralnovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DbOpenHelper extends SQLiteOpenHelper
{
	public DbOpenHelper(Context context, String dbName, int dbVersion) 
	{
		super(context, dbName, null, dbVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		onCreateImp(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		onUpgradeImp(db, oldVersion, newVersion);
	}
	
	protected abstract void onCreateImp(SQLiteDatabase db);
	protected abstract void onUpgradeImp(SQLiteDatabase db, int oldVersion, int newVersion);
	
}
