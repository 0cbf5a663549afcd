/*
 * Stores received notification records in a SQLite table named notification inside the
 * mobileviewer database. Each event is one row, holding its source address, credentials, serial,
 * channel, time, event code, first-check flag and channel name, all as text. Callers must call
 * open() first: it builds the helper, gets a writable handle and creates the table if it is
 * missing. Every query method then uses that shared mDb handle until close(). Reads return cursors
 * newest first (_id DESC), and the caller owns them and must close them. Most failures are printed
 * and turned into -1, false or 0 rather than thrown.
 */
package com.pelvania.MyCCTV;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class NotiDbAdapter {
    public static final String KEY_ROWID = "_id";  
    private static final String TAG = "WebEye_NotiDbAdapter";  
    
    private DatabaseHelper mDbHelper;  
    private SQLiteDatabase mDb;  

    /**
     * Column names in schema order. Every insert, update and projection indexes this array, so
     * reordering it changes which value lands in which column.
     */
    private static final String[] DATABASE_COL = {
		"str_ip",		// 0
		"num_port",		// 1
		"str_id", 		// 2
		"str_pw",		// 3
		"str_serial", 	// 4
		"str_channel",	// 5
		"str_time",		// 6
		"str_code",		// 7
		"first_check", 	// 8 		1: first check
		"str_channel_name",  // 9
	};
    	
	/**
	 * Ten text columns plus the autoincrement _id, so a select * on this schema returns 11
	 * columns. Only str_ip is not null, which is why updateNote replaces a null ip with an empty
	 * string.
	 */
	private static final String DATABASE_CREATE =
        "create table IF NOT EXISTS notification (_id integer primary key autoincrement, "
        + DATABASE_COL[0] + " text not null,"
        + DATABASE_COL[1] + " text,"
        + DATABASE_COL[2] + " text,"
        + DATABASE_COL[3] + " text,"
        + DATABASE_COL[4] + " text,"
        + DATABASE_COL[5] + " text,"
        + DATABASE_COL[6] + " text,"
        + DATABASE_COL[7] + " text,"
        + DATABASE_COL[8] + " text,"
		+ DATABASE_COL[9] + " text"
        +");";  
  
    private static final String DATABASE_NAME = "mobileviewer";  
    private static final String DATABASE_TABLE = "notification";  
    /**
     * Raising this number makes the helper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 5;  
    
    private final Context mCtx;
    private boolean isOpened = false;
    
    private class DatabaseHelper extends SQLiteOpenHelper {  
        DatabaseHelper(Context context) {  
            super(context, DATABASE_NAME, null, DATABASE_VERSION);  
        }  
        @Override  
        public void onCreate(SQLiteDatabase db) {  
            db.execSQL(DATABASE_CREATE);  
        }  
  
        @Override  
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
            // The existing table is kept when upgrading from version 1, 2 or 4. From any other old
            // version, for example 3, it is dropped and recreated, and all rows are lost.
            Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);  
            
            ArrayList<String> list=new ArrayList<String>();
            switch(oldVersion)
            {
            	case 1:
            	case 2:
            	case 4:
            		break;
            	default:
	            WebEye.NSLog.d(TAG, "Deleted old database~!!!");  
	            db.execSQL("DROP TABLE IF EXISTS notification");  
	            onCreate(db);
            }
        }
    }  
    public NotiDbAdapter(Context ctx) {  
        this.mCtx = ctx;  
    } 
    
	/**
	 * Only acts after open(). The current schema yields 11 columns, so the drop runs only for a
	 * table with exactly 10 columns; that table is then recreated empty. For any other count, the
	 * create is a no-op because of IF NOT EXISTS. Exceptions are printed and swallowed, so the
	 * declared SQLException never reaches the caller.
	 */
	public void createDB() throws SQLException {
    	try {
	    	if(isOpened)
	    	{
	    		Cursor mCursor = mDb.rawQuery("select * from notification",null);
				mCursor.moveToFirst();
				if( mCursor.getColumnCount() == 10 )
				{
					dropDB();
				}
				mCursor.close();
				mDb.execSQL(DATABASE_CREATE);
	    	}
	    	
    	}
    	catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void dropDB() throws SQLException {
    	if(isOpened)
    		mDb.execSQL("DROP TABLE IF EXISTS notification");
    	
    }
    
    /**
     * A second call while already open returns the same adapter without reopening. The explicit
     * create after getWritableDatabase restores the table when it was dropped outside onCreate,
     * for example by dropDB.
     */
    public NotiDbAdapter open() throws SQLException {  
    	if(!isOpened)
    	{
	        mDbHelper = new DatabaseHelper(mCtx);  
	        mDb = mDbHelper.getWritableDatabase();
    		mDb.execSQL(DATABASE_CREATE);
    		isOpened = true;
    	}	
        
        return this;  
    }  
  
    /**
     * Resets isOpened so a later open() builds a new helper. mDb still points at the closed
     * handle, so query methods must not be used until open() runs again.
     */
    public void close() {  
    	if(isOpened)
    	{
	        mDbHelper.close();  
	        isOpened = false;
    	}	
    }  
  
    /**
     * Returns the new row id, or -1 when the insert fails or any exception is swallowed, such as a
     * null mDb before open(). The port is stored as text even though its column is num_port.
     */
    public long createNote(String ip, String port, String id, String pw, String serial, String channel, String time, String code, String first_view, String channel_nm) throws SQLException {  
    	long one=-1;
    	try {
	    	ContentValues initialValues = new ContentValues();  
	        initialValues.put(DATABASE_COL[0], ip);
	        initialValues.put(DATABASE_COL[1], port);
	        initialValues.put(DATABASE_COL[2], id);
	        initialValues.put(DATABASE_COL[3], pw);
	        initialValues.put(DATABASE_COL[4], serial);
	        initialValues.put(DATABASE_COL[5], channel);
	        initialValues.put(DATABASE_COL[6], time);
	        initialValues.put(DATABASE_COL[7], code);
	        initialValues.put(DATABASE_COL[8], first_view);
	        initialValues.put(DATABASE_COL[9], channel_nm);
	        one =  mDb.insert(DATABASE_TABLE, null, initialValues);
    	} catch (Exception e)
    	{
    	}	       
        return one;  
    }  
  
    public boolean deleteNote(String id) throws SQLException {  
    	WebEye.NSLog.d(TAG, "value__"+id);
        // The id is bound as an argument, not concatenated. The method returns true only when at
        // least one row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] {id}) > 0;  
    }  
  
    public Cursor fetchAllNotes() throws SQLException {  
        return mDb.query("notification", new String[] {KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]}, null, null, null, null, "_id DESC");
    }  
    /**
     * Scans every stored row in memory and compares case-insensitively rather than querying with a
     * where clause. Column indexes follow the projection of fetchAllNotes: _id is 0 and str_ip is
     * 1, so index 5 is str_serial, 6 str_channel, 7 str_time and 8 str_code. A null argument can
     * throw inside the loop, and the method then returns false. The cursor is closed by
     * try-with-resources on every path.
     */
    public boolean isDuplicatedData(String serial, String channel, String time, String code) throws SQLException {
		try (Cursor mCursor = fetchAllNotes()) {
			
			boolean ret=false;
			mCursor.moveToFirst();
			
			int index = 5;
			
			while( !mCursor.isAfterLast() )
			{
				if( serial.equalsIgnoreCase(mCursor.getString(index)) && time.equalsIgnoreCase(mCursor.getString(index+2)) 
						&& code.equalsIgnoreCase(mCursor.getString(index+3)) && channel.equalsIgnoreCase(mCursor.getString(index+1))) {
					ret = true;
					break;
				}
		    	mCursor.moveToNext();
			}
			return ret;
			
    	}
    	catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return false;
    }

    /**
     * Maps a filter index to a where clause on str_code; index 0 or any unlisted value leaves the
     * clause null and returns every row. The codes are unquoted integer literals while the column
     * is text, so SQLite applies the column's text affinity and a stored 16 matches. Indexes 6 and
     * 13 produce the same clause.
     */
    public Cursor fetchNotesWithFilter(int idx)throws SQLException {
    	String str_where = null;
    	
    	switch(idx)
        {
        	case 0:
        		break;
        	case 1:// MOTION_ALARM
        		str_where = DATABASE_COL[7]+" = 16 or "+DATABASE_COL[7]+" = 17";
        		break;
        	case 2:// LOW_BANDWIDTH
        		str_where = DATABASE_COL[7]+" = 18 or "+DATABASE_COL[7]+" = 19";
        		break;
        	case 3:// VIDEO_LOSS, VIDEO_LOSS2
        		str_where = DATABASE_COL[7]+" = 48 or "+DATABASE_COL[7]+" = 100";
        		break;
        	case 4:// AUDIO LOSS
        		str_where = DATABASE_COL[7]+" = 50";
        		break;
        	case 5:// PIR SENSOR
        		str_where = DATABASE_COL[7]+" = 115 or "+DATABASE_COL[7]+" = 116";
        		break;
        	case 6:// CONNECT SENSOR
        		str_where = DATABASE_COL[7]+" = 96";
            break;
        	case 7:// PIR_EXTERN_SENSOR
        		str_where = DATABASE_COL[7]+" = 895";
        		break;
        	case 8:// HDD_CHANGE
        		str_where = DATABASE_COL[7]+" = 798";
        		break;
        	case 9:// IP_CHANGE
        		str_where = DATABASE_COL[7]+" = 819";
        		break;
        	case 10:// MOTION OFF
        		str_where = DATABASE_COL[7]+" = 770";
        		break;
        	case 11:// AUDIO OFF
        		str_where = DATABASE_COL[7]+" = 772";
        		break;
        	case 12:// IRIS CONTOL
        		str_where = DATABASE_COL[7]+" = 768";
        		break;
        	case 13:// ALARM IN
        		str_where = DATABASE_COL[7]+" = 96";
        		break;
        	case 14:// VIDEO BLIND
        		str_where = DATABASE_COL[7]+" = 118 or "+DATABASE_COL[7]+" = 119";
        		break;
        	case 15:// msgFaceAlarm
        		str_where = DATABASE_COL[7]+" = 897";
        		break;
        	case 16:
        		str_where = DATABASE_COL[7]+" = 889";
        		break;
        	case 17:
        		str_where = DATABASE_COL[7]+" = 901";
        		break;
        	case 18:
        		str_where = DATABASE_COL[7]+" = 902";
        		break;        		
        	case 19:
        		str_where = DATABASE_COL[7]+" = 903";
        		break;
        	case 20:
        		str_where = DATABASE_COL[7]+" = 904";
        		break;
        	case 21:
        		str_where = DATABASE_COL[7]+" = 906";
        		break;
        		
        	default:
        		break;    			
        }
    	
    	
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]}, str_where, null, null, null, "_id DESC");
    }
	
    /**
     * Returns a distinct query on the row id, already moved to its first row so the caller can
     * read columns directly. When no row matches, the cursor is empty and moveToFirst leaves it
     * unpositioned.
     */
    public Cursor fetchNote(long rowId) throws SQLException {  
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9]}, KEY_ROWID + "=" + rowId, null, null, null, null, null);  
                       
        if (mCursor != null) {  
            mCursor.moveToFirst();  
        }
        return mCursor;  
    }
	
    /**
     * Overwrites all ten columns of one row, so a caller must pass every current value, not only
     * the changed ones. Returns true when at least one row changed, and false when no row has that
     * id or building the values throws.
     */
    public boolean updateNote(long rowId, String ip,String port, String id, String pw,String serial, String channel, String bogham_time, String bogham_desc, String first_check, String channel_nm) {  
        ContentValues args = new ContentValues();  
        boolean ret = false;
        try {
	    	if(ip == null)
	    		ip = "";
	    	
	        args.put(DATABASE_COL[0], ip);
	        args.put(DATABASE_COL[1], port);
	        args.put(DATABASE_COL[2], id);
	        args.put(DATABASE_COL[3], pw);
	        args.put(DATABASE_COL[4], serial);
	        args.put(DATABASE_COL[5], channel);
	        args.put(DATABASE_COL[6], bogham_time);
	        args.put(DATABASE_COL[7], bogham_desc);
	        args.put(DATABASE_COL[8], first_check);
	        args.put(DATABASE_COL[9], channel_nm);
        }
    	catch (NullPointerException e) {
    		e.printStackTrace();
    		return false;
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    		return false;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
        ret = mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;  
    	return ret;
    }
    
    /**
     * Returns 0 when counting fails, for example when mDb is still null before open().
     */
    public int sizeOfDb() throws SQLException{
    	int cnt= 0;
		try {
			Cursor mCursor = mDb.rawQuery("select count(*) from notification",null);
			mCursor.moveToFirst();
			cnt = mCursor.getInt(0);
			mCursor.close();
    	}
    	catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
				
		return cnt;
    }
    
    /**
     * Runs an update through rawQuery. The statement executes only when the cursor is stepped, so
     * moveToFirst is what applies it; the same holds for the two raw deletes below.
     */
    public void changeNotiState(long rowId) throws SQLException{
		String raw_sql = "update " + DATABASE_TABLE + " SET first_check = 1 WHERE _id = " + rowId + ";";
		Cursor c = mDb.rawQuery(raw_sql,null);
		c.moveToFirst();
		c.close();
	}
    
	public void deleteNotiRecord(long rowId) throws SQLException{
		String raw_sql = "delete from " + DATABASE_TABLE + " WHERE _id = " + rowId + ";";
		Cursor c = mDb.rawQuery(raw_sql,null);
		c.moveToFirst();
		c.close();
	}
    
    /**
     * Deletes only the row with the smallest _id, the oldest insert: with ids 3, 7 and 9, row 3
     * goes. A delete yields no rows, so moveToFirst returns false, but that call is still what
     * executes the statement.
     */
    public void removeLastRecord() throws SQLException {
    	try {
    		String raw_sql = "DELETE FROM "+DATABASE_TABLE+" WHERE _id IN (SELECT _id FROM "+DATABASE_TABLE+" ORDER BY _id ASC LIMIT 1)";
			Cursor c = mDb.rawQuery(raw_sql,null);
			boolean moved = c.moveToFirst();
			c.close();
			if( !moved ) return;
    	}
		catch (NullPointerException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Removes every row but keeps the table. Because _id is autoincrement, new rows keep counting
     * from the highest id ever used.
     */
    public void clearTable() throws SQLException{		
		Cursor c =mDb.rawQuery("delete from notification", null);
		c.moveToFirst();
		c.close();
	}
    
}
