/*
 * Defines the address-book schema: one tbl_contacts table keyed by contact id. Name, label, pinyin
 * and pinyin_label are required; company, user, photo, phone and email columns are optional. Both
 * creation and upgrade run the same CREATE TABLE IF NOT EXISTS statement, so running it twice does
 * no harm.
 */
package com.ralnovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ContactDbHelper extends DbOpenHelper 
{
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing databases go through onUpgradeImp on
	 * their next open.
	 */
	private static int dbVersion = 1;

	public ContactDbHelper(Context context, String dbName)
	{
		super(context, dbName, dbVersion);
	}

	@Override
	protected void onCreateImp(SQLiteDatabase db) 
	{
	 
		 String table_contact = "CREATE TABLE if not exists tbl_contacts (" +
		 		"id           varchar(50)       not null primary key," +
		 		"name         varchar(255)      not null," +
		 		"label        varchar(255)      not null," +  // same contacts table node
		 		"company      varchar(255)      ," +
		 		"pinyin\t   varchar(255)      not null," +
		 		"pinyin_label varchar(2)        not null," +
		 		"user_id\t   varchar(50)       ," +
		 		"photo\t       varchar(255)       ," +
		 		"phone_home\tvarchar(30)       ," +
		 		"phone_other   varchar(50)       ," +
		 		"phone_mobile  varchar(50)       ," +
		 		"phone_work    varchar(50)       ," +
		 		"phone_workfax varchar(50)       ," +
		 		"email_home\tvarchar(100)," +
		 		"email_custom\tvarchar(100)," +
		 		"email_other\tvarchar(100)," +
		 		"email_work\tvarchar(100)," +
		 		"email_mobile\tvarchar(100));";
		 
		 db.execSQL(table_contact);
	}

	@Override
	protected void onUpgradeImp(SQLiteDatabase db, int oldVersion,
			int newVersion) 
	{
		 // The table is recreated only for an upgrade that ends at this helper's version. Because
		 // the statement uses if not exists, a table that already exists keeps its old columns.
		 if (newVersion > oldVersion && newVersion == dbVersion)
		 {
			  onCreateImp(db);
		 }
	}

}
