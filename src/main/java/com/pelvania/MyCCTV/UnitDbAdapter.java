/*
 * Stores camera/recorder unit records in one SQLite table and reads, inserts, updates and deletes
 * them. Callers construct the adapter with a Context, call open() before any query method, and
 * call close() when done. open() builds the DatabaseHelper, whose getWritableDatabase() runs
 * onCreate or onUpgrade, then creates the table if it is still missing. onUpgrade copies rows from
 * an older table layout into memory, drops and recreates the table, and reinserts the rows through
 * createNote, filling the newer columns with defaults. The lookup methods find a unit by serial or
 * IP and read its alias and notification flag.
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

public class UnitDbAdapter {
	private static final String DATABASE_NAME = "mobileviewer";
	private static final String DATABASE_TABLE = "units";
	private static final int DATABASE_VERSION = 5;
	/**
	 * Set only by open(); close() closes the database through it.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Handle used by every query method; null until open() succeeds, so calling them earlier
	 * fails.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Guards open(), close() and dropDB() so that repeated calls do nothing.
	 */
	private boolean isOpened = false;
	private static final String TAG = "WebEye_UnitDbAdapter";

	public static final String KEY_ROWID = "_id";

	/**
	 * Column names in table order: index i is read from cursor column i+1 by fetchAllNotes and
	 * fetchNote, because _id comes first there; the index positions are also hard-coded in every
	 * insert, update and migration.
	 */
	private static final String[] DATABASE_COL =
	{	"str_ip", "str_alias", "num_port", "str_id", "str_pw",
		"str_model", "str_name", "str_serial", "cnt_channel", "wrs_server", "wrs_group", "discovery_type",
		"win_dvr",
		"expand",			// 1: true , 0:default : false
	    "noti_receive"}; // notification 수신 설정

// DATABASE_CREATE 를 수정할 땐 DATABASE_COL에도 반드시 추가, 삭제한다.
	private static final String DATABASE_CREATE =
			"create table IF NOT EXISTS " + DATABASE_TABLE + " (" +
			KEY_ROWID + " integer primary key autoincrement, " +
			DATABASE_COL[0] + " text not null," +
			DATABASE_COL[1] + " text not null," +
			DATABASE_COL[2] + " text," +
			DATABASE_COL[3] + " text not null," +
			// str_ip, str_alias, port, id, pw, model, name, serial, channel, wrs_server, group, isp, winDVR, Expand
			DATABASE_COL[4] + " text not null," +
			DATABASE_COL[5] + " text," +
			DATABASE_COL[6] + " text," +
			DATABASE_COL[7] + " text," +
			DATABASE_COL[8] + " text," +
			DATABASE_COL[9] + " text," +
			DATABASE_COL[10] + " text," +
			DATABASE_COL[11] + " text," +
			DATABASE_COL[12] + " text," +
			DATABASE_COL[13] + " text," +
			DATABASE_COL[14] + " text);";

	public UnitDbAdapter(Context ctx) {
		
		this.mCtx = ctx;
		
	}

	private final Context mCtx;
	
	/**
	 * Drops the table only while open; open() recreates it only after close(), because open() does
	 * nothing while isOpened is true.
	 */
	public void dropDB() throws SQLException {

		if (isOpened)
		{
			mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		}
	}


	/**
	 * Returns this so that calls can be chained, as in new UnitDbAdapter(ctx).open().
	 */
	public UnitDbAdapter open() throws SQLException {

		if (!isOpened) {
			mDbHelper = new DatabaseHelper(mCtx);
			// May run DatabaseHelper.onCreate or onUpgrade before mDb is assigned here.
			mDb = mDbHelper.getWritableDatabase();
			
			// Covers a database file whose version is current but whose table was dropped, for
			// example by dropDB(), in which case onCreate does not run again.
			boolean tableExist = tableExists(mDb, DATABASE_TABLE);

			if (!tableExist)
			{
				mDb.execSQL(DATABASE_CREATE);
			}
		
			isOpened = true;
		}

		return this;

	}

	/**
	 * Counts sqlite_master entries of type table with the given name; true only when the count is
	 * above zero. Returns false on null arguments, a closed database, an empty cursor or any
	 * exception.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) 
    { 
		boolean result = false; 
		if (tableName == null || db == null) { 
			return false; 
		}
	
	    Cursor cursor = null; 
	    try 
	    { 
		    if (!db.isOpen()) 
		    	return false;
		    
		    String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?"; 
		    cursor = db.rawQuery(query, new String[]{"table", tableName}); 
		    
		    if (cursor == null || cursor.isClosed())
		    {
			    if (cursor != null && !cursor.isClosed())
			    {
			    	cursor.close();

			    }
			    return false;
		    }
		    
		    if (!cursor.moveToFirst())
		    {
		    	cursor.close();
		    	return false;
		    }
		    
		    int count = cursor.getInt(0); 
		    result = count > 0; 
		    cursor.close();
		} 
		catch (SQLException e)
		{
		    if (cursor != null && !cursor.isClosed())
		    {
		    	cursor.close();

		    }
		    e.printStackTrace();
		} 
		catch (Exception e)
		{
		    if (cursor != null && !cursor.isClosed())
		    {
		    	cursor.close();

		    }
		    e.printStackTrace();
		}
	    
	    return result; 
    }
	
	/**
	 * Type 1 matches uid against str_serial and type 2 against str_ip; true if at least one such
	 * row has noti_receive equal to '1'.
	 */
	public boolean isNotiEnabledUnit(String uid, int type) throws SQLException {
		boolean ret = false;
		Cursor mCursor = null;
		String col = DATABASE_COL[3];		//str_id
		
		if(type == 1){ // search by serial
			col = DATABASE_COL[7];			// str_serial
			String query = "select str_alias from " 
					+ DATABASE_TABLE 
					+ " WHERE " + col + " LIKE ? AND noti_receive = '1'";
			// The match uses LIKE, so '%' or '_' in uid act as wildcards, and SQLite's LIKE
			// ignores ASCII case.
			mCursor = mDb.rawQuery(query, new String[]{String.valueOf(uid)});
		}else if(type == 2){ // search by ip
			col = DATABASE_COL[0];	// str_ip
			String query = "select str_alias from " 
					+ DATABASE_TABLE 
					+ " WHERE " + col + " LIKE ? AND noti_receive = '1'";
			mCursor = mDb.rawQuery(query, new String[]{String.valueOf(uid)});
		}

		// Only the row count decides the result; the alias that is read is not used.
		if(mCursor != null && mCursor.getCount() != 0 ){
			mCursor.moveToFirst();
			mCursor.getString(0);
			ret = true;
		}else{
			mCursor.getCount();
		}
		if (mCursor != null) {
			mCursor.close();
		}
	
		return ret;
	}

	/**
	 * Returns the str_alias of the first row whose serial (type 1) or IP (type 2) matches uid
	 * through LIKE; null when nothing matches. For any other type no query runs, and the method
	 * also ends with null.
	 */
	public String getUnitName(String uid, int type) throws SQLException {
		
		Cursor mCursor = null;
		
		try
		{

			String col = DATABASE_COL[3];
			
			if(type == 1)
			{
				col = DATABASE_COL[7];
				String query = "select str_alias from " 
						+ DATABASE_TABLE 
						+ " WHERE " + col + " LIKE ?";
				mCursor = mDb.rawQuery(query, new String[]{String.valueOf(uid)});
			}
			else if(type == 2)
			{
				col = DATABASE_COL[0];
				String query = "select str_alias from " 
						+ DATABASE_TABLE 
						+ " WHERE " + col + " LIKE ?";
				mCursor = mDb.rawQuery(query, new String[]{String.valueOf(uid)});
			}


			if(mCursor != null && mCursor.getCount() != 0 ){
				mCursor.moveToFirst();
				String getName = mCursor.getString(0);
				
				if (mCursor != null && !mCursor.isClosed())
				{
					mCursor.close();
				}

				return getName;
			}
			else
			{
				if(mCursor.getCount() == 0)
					Log.e("UnitDbAdapter", "검색 결과가 0임");
				else
					Log.e("UnitDbAdapter", "잘못된 질의");
				
				if (mCursor != null && !mCursor.isClosed())
				{
					mCursor.close();
				}
				
				
				return null;

			}
			
		}
		catch(OutOfMemoryError e)
		{
			
			return null;
		}
		catch(NullPointerException npe)
		{
			
			return null;
		}
		catch(Exception e)
		{
			
			return null;
		}
		
		
	}

	/**
	 * Closing the helper closes the shared database; open() must be called again before the next
	 * query.
	 */
	public void close() {
		if(isOpened){
			mDbHelper.close();
			isOpened = false;
		}

	}

	/*
	str_ip, str_alias, port, id, pw, model, name, serial, channel, wrs_server, group, discovery_type, "win_dvr"
	 */
	public long createNote(String ip, String name, String port, String id, String passwd,
						   String model, String dvrname, String mac, String channelcount,
						   String server, String group, String isp, String winDVR, String showHidden, String notiReceive) {

		// Parameters map to DATABASE_COL in order; note that mac is stored as str_serial and isp
		// as discovery_type.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DATABASE_COL[0], ip);
		initialValues.put(DATABASE_COL[1], name);
		initialValues.put(DATABASE_COL[2], port);
		initialValues.put(DATABASE_COL[3], id);
		initialValues.put(DATABASE_COL[4], passwd);
		initialValues.put(DATABASE_COL[5], model);
		initialValues.put(DATABASE_COL[6], dvrname);
		initialValues.put(DATABASE_COL[7], mac);
		initialValues.put(DATABASE_COL[8], channelcount);
		initialValues.put(DATABASE_COL[9], server);
		initialValues.put(DATABASE_COL[10], group);
		initialValues.put(DATABASE_COL[11], isp);
		initialValues.put(DATABASE_COL[12], winDVR);
		initialValues.put(DATABASE_COL[13], showHidden);
		initialValues.put(DATABASE_COL[14], notiReceive);

		// Returns the new _id, or -1 when the insert fails, for example when ip, name, id or
		// passwd is null.
		return mDb.insert(DATABASE_TABLE, null, initialValues);

	}

	public boolean deleteNote(String rowId) {
		WebEye.NSLog.d(TAG, "value__"+rowId);
		// rowId is passed as a bound argument; true if at least one row was deleted.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;

	}

	/**
	 * The caller owns the returned cursor and must close it; column 0 is _id, followed by the 15
	 * DATABASE_COL columns.
	 */
	public Cursor fetchAllNotes() throws SQLException {
		
		return mDb.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
				DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9],
				DATABASE_COL[10], DATABASE_COL[11], DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]}, null, null, null, null, null);
		
	}
	
	public Cursor fetchNote(long rowId) throws SQLException {


		// Uses the same column layout as fetchAllNotes, with DISTINCT and a filter on _id.
		Cursor mCursor =

				mDb.query(true, DATABASE_TABLE, new String[] {
						KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
						DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9],
						DATABASE_COL[10], DATABASE_COL[11], DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]}, KEY_ROWID +
						"=" + rowId, null,
						null, null, null, null);


		// The cursor is returned positioned on the matching row, or past the end when no row has
		// that id.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	public boolean updateNote(long rowId, String ip, String name, String port, String id, String passwd,
							  String model, String productname, String mac, String channelcount,
							  String server, String group, String isp, String winDVR, String showHidden, String notiReceive) {

		ContentValues args = new ContentValues();
		// Turns a null ip into an empty string because str_ip is NOT NULL; the other arguments are
		// stored as given.
		args.put(DATABASE_COL[0], ip == null ? "" : ip);
		args.put(DATABASE_COL[1], name);
		args.put(DATABASE_COL[2], port);
		args.put(DATABASE_COL[3], id);
		args.put(DATABASE_COL[4], passwd);
		args.put(DATABASE_COL[5], model);
		args.put(DATABASE_COL[6], productname);
		args.put(DATABASE_COL[7], mac);
		args.put(DATABASE_COL[8], channelcount);
		args.put(DATABASE_COL[9], server);
		args.put(DATABASE_COL[10], group);
		args.put(DATABASE_COL[11], isp);
		args.put(DATABASE_COL[12], winDVR);
		args.put(DATABASE_COL[13], showHidden);
		args.put(DATABASE_COL[14], notiReceive);

		// True if the row with that id existed and was changed.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Inner class so that onUpgrade can set the adapter's mDb and reuse createNote.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
							  int newVersion) {
			WebEye.NSLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			ArrayList<unitData> array = new ArrayList<unitData>();
			switch (oldVersion) {
			case 1: {
				// Version 1 rows have _id plus the first 12 columns, ending at discovery_type.
				Cursor oldDB = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
						DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9],
						DATABASE_COL[10], DATABASE_COL[11]}, null, null, null, null, null);
				
				while(oldDB.moveToNext()) {
					unitData data = new unitData();
					data.str_ip = oldDB.getString(1);
					data.str_alias = oldDB.getString(2);
					// Port and channel count must be integer text, for example "554", which is
					// written back as 554+"" = "554"; null or other text makes parseInt throw and
					// ends onUpgrade.
					data.num_port = Integer.parseInt(oldDB.getString(3));
					data.str_id = oldDB.getString(4);
					data.str_pw = oldDB.getString(5);
					data.str_model = oldDB.getString(6);
					data.str_name = oldDB.getString(7);
					data.str_serial = oldDB.getString(8);
					data.cnt_channel = Integer.parseInt(oldDB.getString(9));
					data.wrs_server = oldDB.getString(10);
					data.wrs_group = oldDB.getString(11);
					data.discovery_type = oldDB.getString(12);
					array.add(data);
				}
				oldDB.close();
				
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
				// mDb is not yet assigned while getWritableDatabase() is running, so it is pointed
				// at the upgrading database for createNote's inserts.
				mDb = db;
				
				for(unitData data : array) {
					// win_dvr and expand default to "0" because version 1 had neither column.
					createNote(data.str_ip, data.str_alias, data.num_port+"",
							data.str_id, data.str_pw, data.str_model, 
							data.str_name, data.str_serial, data.cnt_channel+"", 
							data.wrs_server, data.wrs_group, data.discovery_type,
							"0", "0", "1");
				}
				}	
				break;

			case 2:
			{
				// Version 2 also has win_dvr, which is copied; expand defaults to "0".
				Cursor oldDB = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
						DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9],
						DATABASE_COL[10], DATABASE_COL[11], DATABASE_COL[12] }, null, null, null, null, null);

				while(oldDB.moveToNext()) {
					unitData data = new unitData();
					data.str_ip = oldDB.getString(1);
					data.str_alias = oldDB.getString(2);
					data.num_port = Integer.parseInt(oldDB.getString(3));
					data.str_id = oldDB.getString(4);
					data.str_pw = oldDB.getString(5);
					data.str_model = oldDB.getString(6);
					data.str_name = oldDB.getString(7);
					data.str_serial = oldDB.getString(8);
					data.cnt_channel = Integer.parseInt(oldDB.getString(9));
					data.wrs_server = oldDB.getString(10);
					data.wrs_group = oldDB.getString(11);
					data.discovery_type = oldDB.getString(12);
					data.win_dvr = Integer.parseInt(oldDB.getString(13));
					array.add(data);
				}
				oldDB.close();

				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
				mDb = db;

				for(unitData data : array) {
					createNote(data.str_ip, data.str_alias, data.num_port+"",
							data.str_id, data.str_pw, data.str_model,
							data.str_name, data.str_serial, data.cnt_channel+"",
							data.wrs_server, data.wrs_group, data.discovery_type,
							data.win_dvr+"","0", "1");
				}
			}
			break;
			// Versions 3 and 4 have the same layout, with expand but without noti_receive, so they
			// share one migration.
			case 3:
			case 4:
			{
				Cursor oldDB = db.query(DATABASE_TABLE, new String[] {
						KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
						DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9],
						DATABASE_COL[10], DATABASE_COL[11], DATABASE_COL[12], DATABASE_COL[13]}, null, null, null, null, null);

				while(oldDB.moveToNext()) {
					unitData data = new unitData();
					data.str_ip = oldDB.getString(1);
					data.str_alias = oldDB.getString(2);
					data.num_port = Integer.parseInt(oldDB.getString(3));
					data.str_id = oldDB.getString(4);
					data.str_pw = oldDB.getString(5);
					data.str_model = oldDB.getString(6);
					data.str_name = oldDB.getString(7);
					data.str_serial = oldDB.getString(8);
					data.cnt_channel = Integer.parseInt(oldDB.getString(9));
					data.wrs_server = oldDB.getString(10);
					data.wrs_group = oldDB.getString(11);
					data.discovery_type = oldDB.getString(12);
					data.win_dvr = Integer.parseInt(oldDB.getString(13));
					data.Expand = Integer.parseInt(oldDB.getString(14));
					array.add(data);
				}
				oldDB.close();

				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
				mDb = db;

				for(unitData data : array) {
					createNote(data.str_ip, data.str_alias, data.num_port+"",
							data.str_id, data.str_pw, data.str_model,
							data.str_name, data.str_serial, data.cnt_channel+"",
							data.wrs_server, data.wrs_group, data.discovery_type,
							data.win_dvr+"", data.Expand+"", "1");
				}
			}

			break;

			// The current version has nothing to migrate.
			case 5:
				break;
			default:
				// Any other old version loses all its rows: the table is dropped and recreated
				// empty.
				WebEye.NSLog.d(TAG, "Deleted old database~!!!");
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
				break;

			}
			
		}

	}

}
