/*
 * Keeps one adapter over addressbook.db in the app's database directory and bulk-writes contacts
 * into it. getInstance(Context) must run before the no-argument getInstance, which returns null
 * until then. batchInsertContacts gets the connection through DbAdapter, writes every contact in
 * one transaction under a shared label, and always closes the connection afterwards.
 */
package com.ralnovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydelix.classroom.addressbook.Contactor;

import java.util.Map;

public class ContactDbAdapter extends DbAdapter 
{
	  private static ContactDbAdapter mInstance = null;//for singleton
	
	  public static ContactDbAdapter getInstance(Context context)
	  {
	      if (mInstance == null)
	      {
	    	  mInstance = new ContactDbAdapter(context, getDbName(context));
	      }
		  return mInstance;
	  }
	  
	  public static ContactDbAdapter getInstance()
	  {
		  return mInstance;
	  }
	
	  /**
	   * get db full path name
	   * @return
	   */
	  public static String getDbName(Context context)
	  {
		  String dbname = context.getDatabasePath("addressbook.db").getPath();
		  
		  return dbname;
	  }
	  
	  public ContactDbAdapter(Context context, String dbname) 
	  {
		    super(new ContactDbHelper(context, dbname));
	  }
	  
	  /**
	   * insert contacter map into db 
	   * @param hashmap
	   * @return
	   */
	  public boolean batchInsertContacts(Map<String, Contactor> hashmap)
	  {
		  boolean r = true;
		  
		  SQLiteDatabase db = getdb();
		  db.beginTransaction();
		  try {
		    // Whole seconds since the epoch, as text; for example 12345678 ms gives "12345". Every
		    // contact in this batch gets the same label.
		    String label = (System.currentTimeMillis()/1000) + ""; //timestamp
		    // An empty map commits an empty transaction and returns true.
		    for (Contactor con : hashmap.values()) 
			{
				con.insertDb(db, label);
			}
		    
		    // If any insertDb throws, this line is skipped, so endTransaction rolls back the whole
		    // batch and the method returns false.
		    db.setTransactionSuccessful();
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  r = false;
		  }finally
		  {
		    db.endTransaction();
		    // Closed after every batch, so the next getdb opens a new connection.
		    releasedb();
		  }
		 
		  return r;
	  }
}
