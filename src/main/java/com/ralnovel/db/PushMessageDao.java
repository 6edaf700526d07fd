/*
 * Stores, looks up and clears pushed messages in one table through a shared DataBaseOpenHelper.
 * Each method gets a writable database, acts only if it is open and the helper reports it
 * unlocked, then closes it. Exceptions are logged and not rethrown, so callers never see a
 * failure, and a failed lookup returns an empty string.
 */
package com.ralnovel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

public class PushMessageDao {

	private static final String TAG = PushMessageDao.class.getSimpleName() + "-->";
	private DataBaseOpenHelper databaseHelper = null;
	/**
	 * Reassigned by every method call, not kept open between calls.
	 */
	private SQLiteDatabase db; 

	// gets the shared database helper
	public PushMessageDao(Context context) {

		databaseHelper = DataBaseOpenHelper.getInstance(context);
	}
	// the method for inserting messages
	public  void addPushMessage(String strMsgCname,
                                String strMsgId,
                                String strMsgType,
                                String strmsgData,
                                String strmsgStatus)
	{
		try
		{
			db =  databaseHelper.getWritableDatabase();
			if (db.isOpen()&&databaseHelper.isDbNotLock(db))
			{
				Log.i(TAG, "Insert pushMessageTable");
				// Time of storage, written to the MsgGetDate column.
				Date msgGetTime = new Date();
				db.execSQL("insert into " + DataBaseConstants.PUSH_MESSAGE_TABLE + "(" 
						+ DataBaseConstants.MSG_CNAME + "," 
						+ DataBaseConstants.MSG_ID + "," 
						+ DataBaseConstants.MSG_TYPE + "," 
						+ DataBaseConstants.MSG_DATA + "," 
						+ DataBaseConstants.MSG_STATUS + "," 
						+ DataBaseConstants.MSG_GET_DATE + ") values(?,?,?,?,?,?)",
						new Object[] {strMsgCname,strMsgId,strMsgType,strmsgData,strmsgStatus,msgGetTime});

				db.close();
			}

		}catch (Exception e) {
			Log.i(TAG, "add push message table () error " + e.getMessage());
		}

	}

	// look up a message record by strMsgID, returns its id or "" if none
	public String getDataByMsgId(String strMsgID)
	{
		// Stays empty when no row matches, the database is skipped, or the query throws; callers
		// cannot tell these cases apart.
		String strMsgIDRet = "";
		try {
			db =  databaseHelper.getWritableDatabase();
			if (db.isOpen()&&databaseHelper.isDbNotLock(db))
			{
				String sql = "select " + DataBaseConstants.MSG_ID + " from "
						+ DataBaseConstants.PUSH_MESSAGE_TABLE
						+ " where " + DataBaseConstants.MSG_ID + "  = ?";
				Log.i(TAG, "getDataByTypeId() sql = " + sql);
				Cursor cursor = db.rawQuery(sql, new String[] {strMsgID});
				
				System.out.println("msg get from database getCount: " +cursor.getCount());
				// Only the first match is read. A match returns the same id that was passed in, so
				// a non-empty result means the message is already stored.
				if (cursor.moveToNext()) 
				{ 
					//Do With Data
					strMsgIDRet = cursor.getString(0);
					System.out.println("msg get from database: " + cursor.getString(0));
				}
				cursor.close();
				db.close();
			}

		} catch (Exception e) {

			Log.i(TAG, "getDataByTypeId() error " + e.getMessage());

		}

		return strMsgIDRet;
	}
	
	// delete all the message record
	public void deleteMsg() {
		try {
			db =  databaseHelper.getWritableDatabase();
			if (db.isOpen()&&databaseHelper.isDbNotLock(db))
			{
				// Removes every row and keeps the table.
				String sql = "delete from " + DataBaseConstants.PUSH_MESSAGE_TABLE;

				Log.i(TAG, "deleteContactorById() sql = " + sql);
				db.execSQL(sql);
				db.close();
			}

		} catch (Exception e) {
			Log.i(TAG, "deleteMsg() error " + e.getMessage());
		}
	}
	// droping the table you want.
	public void DropTable(String strTableName) {
		try {
			db =  databaseHelper.getWritableDatabase();
			if (db.isOpen()&&databaseHelper.isDbNotLock(db))
			{
				// The name is joined into the SQL as given. IF EXISTS turns a missing table into a
				// no-op.
				String sql = "DROP TABLE IF EXISTS " + strTableName;
				Log.i(TAG, "DropTable() sql = " + sql);
				db.execSQL(sql);
				db.close();
			}
		} catch (Exception e) {

			Log.i(TAG, "DropTable() error " + e.getMessage());
		}
	}
}
