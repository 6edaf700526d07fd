/*
 * Opens the push-message database as a process-wide singleton built on the application context, so
 * it keeps no activity alive. Table creation uses if not exists, and upgrade only reruns it. A
 * version bump therefore creates the table when it is absent and leaves an existing one unchanged.
 */
package com.ralnovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	private static DataBaseOpenHelper mInstance = null;//for singleton

	private DataBaseOpenHelper(Context context) {
		super(context, DataBaseConstants.DATABASE_NAME, null, DataBaseConstants.DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads asking at once still share one helper.
	 */
	public static synchronized DataBaseOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBaseOpenHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists " + DataBaseConstants.PUSH_MESSAGE_TABLE + " ("
				+ DataBaseConstants.ID + " integer primary key autoincrement,"
				+ DataBaseConstants.MSG_CNAME + " varchar(255),"
				+ DataBaseConstants.MSG_ID + " varchar(50),"
				+ DataBaseConstants.MSG_TYPE + " varchar(20),"
				+ DataBaseConstants.MSG_DATA + " text,"
				+ DataBaseConstants.MSG_STATUS + " varchar(20),"
				+ DataBaseConstants.MSG_GET_DATE + " varchar(50));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * true when no transaction of this thread holds the database
	 */
	public boolean isDbNotLock(SQLiteDatabase db) {
		return !db.isDbLockedByCurrentThread();
	}
}
