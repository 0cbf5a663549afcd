/*
 * Keeps a list of units, each with address, alias, login, model, serial and notification settings,
 * in one SQLite table named "units" and reached through a nested SQLiteOpenHelper. open() must be
 * called first, because every query method uses the mDb handle it sets, and close() releases it.
 * Lookups match a unit by serial or IP and return its alias or its notification flag. Fetch and
 * delete select rows by the win_dvr column, while update selects one row by _id.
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
import java.util.List;

public class UnitRdsSubDbAdapter 
{
	/**
	 * Used by onUpgrade and deleteNote; the lookup methods log under their own literal tag
	 * instead.
	 */
	private static final String TAG = "WebEye_UnitRdsSubDbAdapter";


	/**
	 * Both stay null until open() runs; every query method dereferences mDb without checking it.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Every data column is text, including port and channel count, and only str_alias is NOT NULL.
	 * IF NOT EXISTS lets both onCreate and open() run this statement without error.
	 */
	private static final String DATABASE_CREATE = "create table IF NOT EXISTS units (_id integer primary key autoincrement, "
			+ "str_ip text ,"
			+ "str_alias text not null,"
			+ "num_port text,"
			+ "str_id text ,"
			+ "str_pw text ,"
			+ "str_model text,"
			+ "str_name text,"
			+ "str_serial text,"
			+ "cnt_channel text,"
			+ "wrs_server text,"
			+ "wrs_group text,"
			+ "discovery_type text,"
			+ "win_dvr text,"
			+ "expand text," 
			+ "noti_receive text" + ");";


	private static final String DATABASE_NAME = "mobileviewer_rds";
	private static final String DATABASE_TABLE = "units";
	private static final int DATABASE_VERSION = 1;


	private final Context mCtx;
	/**
	 * Guards open(), close() and dropDB(), so repeating open() or close() does nothing.
	 */
	private boolean isOpened = false;

	public static final String KEY_ROWID = "_id";
	/**
	 * The index order must match the parameter order of createNote and updateNote and the cursor
	 * columns after _id in both fetch methods. Index 12 is win_dvr, the column that deleteNote and
	 * fetchNote filter on.
	 */
	private static final String[] DATABASE_COL = { "str_ip",
			"str_alias", "num_port", "str_id", "str_pw", "str_model", "str_name",
			"str_serial", "cnt_channel", "wrs_server", "wrs_group",
			"discovery_type", "win_dvr", "expand", "noti_receive"
	};

	private class DatabaseHelper extends SQLiteOpenHelper 
	{

		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + "");

			List<String> upgradeQuery = new ArrayList<>();
			// Every case falls into the same block. An old version of 1 or 5 leaves the table as
			// it is, and any other old version drops and recreates it, which loses all stored
			// rows.
			switch (oldVersion) 
			{
				case 1:
				case 5:
				default:
					if (oldVersion == 1 || oldVersion == 5) 
					{

					} 
					else 
					{
						Log.d(TAG, "Deleted old database~!!!");
						db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
						onCreate(db);
					}

					break;
			}
		}

	}

	public UnitRdsSubDbAdapter(Context ctx) 
	{
		this.mCtx = ctx;
	}

	/**
	 * The table is dropped only while open and is not recreated here. open() recreates it only on
	 * a fresh open after close(), because it returns at once while isOpened is true.
	 */
	public void dropDB() throws SQLException 
	{
		String DropCreate = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
		if (isOpened) 
		{
			mDb.execSQL(DropCreate);
		}
	}

	public UnitRdsSubDbAdapter open() throws SQLException 
	{

		if (!isOpened)
		{
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
			// onCreate runs only for a brand-new database file, so this check restores the table
			// when the file exists but the table was dropped.
			if (tableExists(mDb, DATABASE_TABLE))
				;
			else 
			{
				mDb.execSQL(DATABASE_CREATE);
			}
			isOpened = true;

		}
		return this;
	}

	/**
	 * Counts the sqlite_master entries of type table with this name. It returns false for null
	 * arguments, a closed database, an empty result or any exception.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) 
	{
		boolean result = false;

		if (tableName == null || db == null) 
		{
			return false;
		}

		Cursor cursor = null;
		try 
		{
			if (!db.isOpen()) 
			{
				return false;
			}
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
							new String[] { "table", tableName });
			if (cursor == null) 
			{
				return false;
			} 
			else if (cursor.isClosed()) 
			{
				return false;
			}

			if (!cursor.moveToFirst()) 
			{
				cursor.close();
				return false;
			}

			int count = cursor.getInt(0);

			cursor.close();
			// Clearing the reference keeps the catch blocks from touching a cursor that is already
			// closed.
			cursor = null;

			if (count > 0) 
			{
				result = true;
			}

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
	 * Type 1 matches str_serial and type 2 matches str_ip, both with LIKE, so % and _ in the key
	 * act as wildcards. For example, key "10.0.0.%" with type 2 matches every IP starting with
	 * 10.0.0. It returns the alias of the first row, or null for any other type, no match or any
	 * exception.
	 */
	public String getUnitName(String key, int type) throws SQLException 
	{
		Cursor mCursor= null;
		String query, unitname;

		try 
		{
			if (type == 1)
			{
				query = "select str_alias from units" + " WHERE " + "str_serial" + " LIKE ?";
				mCursor = mDb.rawQuery(query, new String[] { String.valueOf(key) });
			} 
			else if (type == 2)
			{
				query = "select str_alias from units" + " WHERE " + "str_ip" + " LIKE ?";
				mCursor = mDb.rawQuery(query, new String[] { String.valueOf(key) });
			}

			// Any type other than 1 or 2 leaves mCursor null and ends in this else branch.
			if (mCursor != null) 
			{
				if (mCursor.getCount() == 0) 
				{
					Log.e("UnitDbAdapter", "RDS_SUB_검색 결과가 0임");

					if (mCursor != null && !mCursor.isClosed()) 
					{
						mCursor.close();
					}
					return null;
				}
			} 
			else 
			{
				Log.e("UnitDbAdapter", "잘못된 질의");

				if (mCursor != null && !mCursor.isClosed()) 
				{
					mCursor.close();
				}
				return null;

			}

			// When several rows match, only the first row's alias is read.
			mCursor.moveToFirst();

			unitname = mCursor.getString(0);
			if (mCursor != null && !mCursor.isClosed()) 
			{
				mCursor.close();
			}
			return unitname;
		} 
		catch (OutOfMemoryError e) 
		{

			return null;

		} 
		catch (NullPointerException e) 
		{
			return null;
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	/**
	 * Uses the same key matching as getUnitName but also requires noti_receive to be exactly the
	 * text '1'. It returns true when at least one row matches and false for no match or an unknown
	 * type. Unlike getUnitName, it lets exceptions propagate.
	 */
	public boolean isNotiEnabledUnit(String key, int type) throws SQLException 
	{
		boolean enabled = false;
		Cursor mCursor= null;
		String query, unitname;
		if (type == 1)
		{
			query = "select str_alias from units" + " WHERE " + "str_serial" + " LIKE ? AND noti_receive = '1'";
			mCursor = mDb.rawQuery(query, new String[] { String.valueOf(key) });
		} 
		else if (type == 2)
		{
			query = "select str_alias from units" + " WHERE " + "str_ip" + " LIKE ? AND noti_receive = '1'";
			mCursor = mDb.rawQuery(query, new String[] { String.valueOf(key) });
		}

		if (mCursor != null) 
		{
			if (mCursor.getCount() == 0) 
			{
				Log.e("UnitDbAdapter", "RDS_SUB_검색 결과가 0임");
				mCursor.close();
				return enabled;
			}
		} 
		else 
		{
			Log.e("UnitDbAdapter", "잘못된 질의");
			return enabled;
		}

		mCursor.moveToFirst();

		unitname = mCursor.getString(0);
		mCursor.close();

		enabled = true;


		return enabled;
	}

	public void close() 
	{
		if (isOpened) 
		{
			mDbHelper.close();
			isOpened = false;
		}

	}

	/**
	 * Values are stored in DATABASE_COL order. insert returns the new row id, or -1 when the
	 * insert fails, for example when alias is null.
	 */
	public long createNote(

	String ip, String alias, String port, String id, String pw, String model,
			String name, String serial, String channel, String wrs_server,
			String wrs_group, String discovery,
			String win_dvr, String expand, String notiReceive)
	{
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(DATABASE_COL[0], ip);
		initialValues.put(DATABASE_COL[1], alias);
		initialValues.put(DATABASE_COL[2], port);
		initialValues.put(DATABASE_COL[3], id);
		initialValues.put(DATABASE_COL[4], pw);
		initialValues.put(DATABASE_COL[5], model);
		initialValues.put(DATABASE_COL[6], name);
		initialValues.put(DATABASE_COL[7], serial);
		initialValues.put(DATABASE_COL[8], channel);
		initialValues.put(DATABASE_COL[9], wrs_server);
		initialValues.put(DATABASE_COL[10], wrs_group);
		initialValues.put(DATABASE_COL[11], discovery);
		initialValues.put(DATABASE_COL[12], win_dvr);
		initialValues.put(DATABASE_COL[13], expand);
		initialValues.put(DATABASE_COL[14], notiReceive);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Deletes every row whose win_dvr equals the value and returns true if at least one row went.
	 */
	public boolean deleteNote(String value) 
	{
		Log.d(TAG, "value__" + value);
		return mDb.delete(DATABASE_TABLE, DATABASE_COL[12] + "=?",
				new String[] { value }) > 0;
	}

	/**
	 * The cursor has _id first, then the fifteen columns in DATABASE_COL order. The caller must
	 * close it.
	 */
	public Cursor fetchAllNotes() throws SQLException
	{
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
				DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
				DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
				DATABASE_COL[9], DATABASE_COL[10], DATABASE_COL[11],
				DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]

		}, null, null, null, null, null);
	}

	/**
	 * Returns distinct rows whose win_dvr equals the value, so one value can yield several rows.
	 * The cursor is not positioned, so the caller must move it before reading and must close it.
	 */
	public Cursor fetchNote(String value) throws SQLException
	{
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2],
				DATABASE_COL[3], DATABASE_COL[4], DATABASE_COL[5],
				DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8],
				DATABASE_COL[9], DATABASE_COL[10], DATABASE_COL[11],
				DATABASE_COL[12], DATABASE_COL[13], DATABASE_COL[14]

		}, DATABASE_COL[12] + "=?", new String[] { value }, null, null,
				null, null);

		return mCursor;
	}

	/**
	 * Overwrites all fifteen columns of the row with this _id. A null ip is stored as an empty
	 * string, and any other null argument is written as NULL.
	 */
	public boolean updateNote(long row_id,
			String ip, String alias, String port, String id, String pw, String model,
			String name, String serial, String channel, String wrs_server,
			String wrs_group, String discovery,
			String win_dvr, String expand, String notiReceive)
	{
		ContentValues args = new ContentValues();
		if (ip == null)
			ip = "";
		args.put(DATABASE_COL[0], ip);
		args.put(DATABASE_COL[1], alias);
		args.put(DATABASE_COL[2], port);
		args.put(DATABASE_COL[3], id);
		args.put(DATABASE_COL[4], pw);
		args.put(DATABASE_COL[5], model);
		args.put(DATABASE_COL[6], name);
		args.put(DATABASE_COL[7], serial);
		args.put(DATABASE_COL[8], channel);
		args.put(DATABASE_COL[9], wrs_server);
		args.put(DATABASE_COL[10], wrs_group);
		args.put(DATABASE_COL[11], discovery);
		args.put(DATABASE_COL[12], win_dvr);
		args.put(DATABASE_COL[13], expand);
		args.put(DATABASE_COL[14], notiReceive);

		// The where clause is built from the numeric id itself. The method returns true only when
		// a row with that id existed.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "="
				+ row_id, null) > 0;
	}
}
