package com.ralnovel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cydelix.classroom.addressbook.Contactor;

import java.io.File;
import java.util.Map;

public class ContactDbAdapter extends DbAdapter 
{
	  private static ContactDbAdapter mInstance = null;//for singleton
	
	  public static ContactDbAdapter getInstance(Context context)
	  {
	      if (mInstance == null)
	      {
	    	  mInstance = new ContactDbAdapter(context, getDbName());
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
	  public static String getDbName()
	  {
		  String dbpath = Environment.getExternalStorageDirectory().getPath()+ "/hftest/";
		  File fpath = new File(dbpath);
		  if(!fpath.exists()) fpath.mkdirs();
		  
		  String dbname = dbpath + "addressbook.db";
		  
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
		  try {
		    db.beginTransaction();
		    
		    String label = (System.currentTimeMillis()/1000) + ""; //timestamp
		    for (Contactor con : hashmap.values()) 
			{
				con.insertDb(db, label);
			}
		    
		    db.setTransactionSuccessful();
		    db.endTransaction();
		    releasedb();
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  r = false;
		  }
		 
		  return r;
	  }
}
