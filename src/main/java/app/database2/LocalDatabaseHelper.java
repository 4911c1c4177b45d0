/*
 * Opens the app's SQLite database at version 3 and keeps the writable handle in a static field
 * shared by every instance, which the query, delete and insert methods all use. onCreate builds
 * three tables from TableSchema; onUpgrade drops the same tables by name and recreates them, so
 * stored rows are lost on a version change. The track query and both inserts lock the literal
 * "dblock", while deleteTrack takes no lock. Text spliced into SQL first passes through escapeSql.
 */
package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.prefs.AppUtils;
import schema.TableSchema;

public class LocalDatabaseHelper extends SQLiteOpenHelper  {

	/**
	 * Static, so it outlives any one helper: the first constructor call sets it and only close
	 * clears it.
	 */
	public static SQLiteDatabase database;
	
	@Override
	public void close() {
		super.close();
		// Clearing the field makes the next constructor call open a fresh handle instead of
		// reusing a closed one.
		if (database != null) {
			database.close();
			database = null;
		}
	}
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "ExampleCorp";
	 
	public LocalDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// getWritableDatabase runs onCreate on first open, or onUpgrade when the stored version
		// differs from 3.
		if (database == null || !database.isOpen()) {
			database = this.getWritableDatabase();
		}
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are printed and swallowed; statements after the failing one do not run.
		try {
			
			db.execSQL(TableSchema.TRACK_TABLE_CREATE);
			db.execSQL(TableSchema.TABLE_WIDGET_DASHBOARD);
			db.execSQL(TableSchema.TABLE_VIDEO_ANALYTICS);
			
			
		} 
		catch (Exception e) 
		{
			try 
			{ 
				e.printStackTrace();
			} catch (Exception g) 
			{
				g.printStackTrace();
			}
		}
	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS gpstrack");
			db.execSQL("DROP TABLE IF EXISTS table_Widget_Dashboard");
			db.execSQL("DROP TABLE IF EXISTS table_video_analytics");

		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception g) {
				g.printStackTrace();
				return;
			}
		}
		// Runs even if a drop above threw, because that error is only printed.
		try {
			db.execSQL(TableSchema.TRACK_TABLE_CREATE);
			db.execSQL(TableSchema.TABLE_WIDGET_DASHBOARD);
			db.execSQL(TableSchema.TABLE_VIDEO_ANALYTICS);
		} catch (Exception e) {
			
			try {
				e.printStackTrace();
			} 
			catch (Exception g) 
			{
				g.printStackTrace();
			}
			
		}
			
		 }
	 

	 
	public Cursor queryTracksByUser(String userId) {
        Cursor cursor;
        // String literals are interned, so every block locking "dblock" shares one monitor.
        synchronized ("dblock") {
        	// LIMIT 100 caps the cursor at 100 rows; the caller owns it and must close it.
        	cursor = AppUtils.queryDatabase("SELECT  * FROM gpstrack WHERE Userid = '"+ escapeSql(userId)+ "' LIMIT 100 ",database);
        }
        return cursor;
    }
	
	/**
	 * Removes every row with that TrackingTime, which may be more than one.
	 */
	public void deleteTrack(String TrackingTime) {
		database.execSQL("DELETE FROM gpstrack WHERE TrackingTime= '"
                + escapeSql(TrackingTime) + "'");
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien. String.valueOf turns null into the text null, so a
		// null value matches rows holding the string null.
		return String.valueOf(value).replace("'", "''");
	}
	 
	
	/**
	 * Returns false when the row was not saved (insert threw, or returned -1).
	 */
	public boolean insertVideoAnalytics( String videourl, String viduarion, String vidwatchedtime)
	{
		synchronized ("dblock")
	    {
	        try
	        {
	                ContentValues values = new ContentValues();
	                values.put("vid_url", videourl);
	                values.put("vid_duration", viduarion);
	                values.put("vid_watchedtime",vidwatchedtime );	                
	                // insert returns -1 on failure and the new row id otherwise.
	                return database.insert("table_video_analytics", null, values) != -1;
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        return false;
	    }
		
	}
	
	public boolean insertWidgetDashboard(String notification, String chat,String task) 
	{
		   
		    synchronized ("dblock")
		    {
		        try
		        {
		                ContentValues values = new ContentValues();
		                values.put("notifications", notification);
		                values.put("chats", chat);
		                values.put("tasks",task );	                
		                // Same pattern as insertVideoAnalytics: false means insert returned -1 or
		                // threw.
		                return database.insert("table_Widget_Dashboard", null, values) != -1;
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        return false;
		    }
		
		
	}


}
