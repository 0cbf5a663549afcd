/*
 * Keeps received notification records in one SQLite table and offers insert, update, delete,
 * lookup, filtering and counting on it. open() must run first: it builds the helper, gets a
 * writable database, makes sure the table exists and sets isOpened. Every other method except
 * createDB and dropDB uses mDb without checking that flag. close() releases the helper and clears
 * the flag, so a later open() starts over with a new helper. Queries return _id first and then
 * DATABASE_COL in order, and isDuplicatedData reads its cursor columns by those positions.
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

/**
 * 사건 목록 저장을 위한 Database Adapter class
 */
public class ArchiveDbAdapter {

    /** Log tag */
    private static final String TAG = "WebEye_ArchiveDbAdapter";

    /** 컬럼 명 및 type name */
    public static final String KEY_ROWID = "_id";
    /**
     * The order here sets the column order of every query: DATABASE_COL[i] is cursor column i+1
     * because _id comes first. All columns are text, including num_port and str_code, and only
     * str_ip is declared not null.
     */
    private static final String[] DATABASE_COL = { "str_ip", "num_port", "str_id", "str_pw", "str_serial", "str_channel", "str_time", "str_code"
            , "first_check", "str_channel_name" };

    private static final String DATABASE_NAME = "notiarchive";
    private static final String DATABASE_TABLE = "notification";
    /**
     * If this is higher than the version stored on the device, onUpgrade drops and recreates the
     * table, and every stored record is lost.
     */
    private static final int DATABASE_VERSION = 4;

    /** Table Creation 쿼리 */
    private static final String DATABASE_CREATE = "create table IF NOT EXISTS notification (_id integer primary key autoincrement, " + DATABASE_COL[0]
            + " text not null," + DATABASE_COL[1] + " text," + DATABASE_COL[2] + " text," + DATABASE_COL[3] + " text," + DATABASE_COL[4] + " text,"
            + DATABASE_COL[5] + " text," + DATABASE_COL[6] + " text," + DATABASE_COL[7] + " text," + DATABASE_COL[8] + " text," + DATABASE_COL[9]
            + " text);";

    /** Context */
    private final Context mCtx;
    /** database handler */
    private DatabaseHelper mDbHelper;
    /**
     * Assigned only in open(), so call open() before any query, insert, update or delete.
     */
    private SQLiteDatabase mDb;
    /** database on & off */
    private boolean isOpened = false;

    /*************************************************************************************************/
    /** DatabaseHelper class */
    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens the database file named by DATABASE_NAME at DATABASE_VERSION.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        DatabaseHelper(Context context, String db_name) {
            super(context, db_name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        /*
         * (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            // The list holds a single DROP statement, so any upgrade discards the whole table, and
            // onCreate then makes it again empty.
            List<String> strUpgradeQueryList = new ArrayList<String>();

            String query = null;
            query = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
            strUpgradeQueryList.add(query);
            for (int i = 0; i < strUpgradeQueryList.size(); i++) {
                WebEye.NSLog.d(TAG, "Deleted old database~!!!");
                db.execSQL(strUpgradeQueryList.get(i));
            }

            onCreate(db);
        }

    }

    /*************************************************************************************************/
    /** Constructor */
    public ArchiveDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    /** Database 와 Table을 생성한다 */
    public void createDB() throws SQLException {
        // Works only while open. select * reports the column count even on an empty table. The
        // current layout has 11 columns (_id plus ten), so 11 != 10 and the table is kept. A table
        // with exactly ten columns is dropped and rebuilt with the current layout.
        if (isOpened) {
            Cursor cur = mDb.rawQuery("select * from notification", null);
            cur.moveToFirst();

            if (cur.getColumnCount() == DATABASE_COL.length) {
                cur.close();
                dropDB();
            } else {
                cur.close();
            }

            mDb.execSQL("create table IF NOT EXISTS notification (_id integer primary key autoincrement, " + DATABASE_COL[0]
                    + " text not null," + DATABASE_COL[1] + " text," + DATABASE_COL[2] + " text," + DATABASE_COL[3] + " text,"
                    + DATABASE_COL[4] + " text," + DATABASE_COL[5] + " text," + DATABASE_COL[6] + " text," + DATABASE_COL[7]
                    + " text," + DATABASE_COL[8] + " text," + DATABASE_COL[9] + " text);");
        }
    }

    /** Database 와 Table을 삭제한다 */
    public void dropDB() throws SQLException {
        // Does nothing while closed. After this, the table is missing until createDB or the next
        // open() recreates it.
        if (isOpened) {
            mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        }
    }

    /** Database open */
    public ArchiveDbAdapter open() throws SQLException {
        // Only the first call does any work. Running DATABASE_CREATE here restores the table even
        // if dropDB removed it before the last close.
        if (!isOpened) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
            mDb.execSQL(DATABASE_CREATE);
            isOpened = true;
        }
        return this;
    }

    /** Database close */
    public void close() {
        // mDbHelper.close() also closes mDb, and clearing the flag lets open() build everything
        // again.
        if (isOpened) {
            mDbHelper.close();
            isOpened = false;
        }
    }

    /** ArchiveList Data 추가 */
    public long createNote(String ipaddr, String p2pid, String id, String pw, String serialnum, String channelnum, String time, String cmd, String check, String channelname) throws SQLException {
        // Arguments map to DATABASE_COL in order, so p2pid goes to num_port and cmd goes to
        // str_code, the column that fetchNotesWithFilter matches on. SQLiteDatabase.insert returns
        // the new _id, or -1 on failure, for example when ipaddr is null and the not-null rule on
        // str_ip rejects the row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DATABASE_COL[0], ipaddr);
        initialValues.put(DATABASE_COL[1], p2pid);
        initialValues.put(DATABASE_COL[2], id);
        initialValues.put(DATABASE_COL[3], pw);
        initialValues.put(DATABASE_COL[4], serialnum);
        initialValues.put(DATABASE_COL[5], channelnum);
        initialValues.put(DATABASE_COL[6], time);
        initialValues.put(DATABASE_COL[7], cmd);
        initialValues.put(DATABASE_COL[8], check);
        initialValues.put(DATABASE_COL[9], channelname);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /** ArchiveList Data 삭제 */
    public boolean deleteNote(String value) {
        WebEye.NSLog.d(TAG, "value__" + value);
        String rowid = value;
        // A null id returns false without touching the database. Otherwise the string is bound as
        // a parameter and matched against _id.
        if (rowid == null) {
            return false;
        }
        // True when at least one row was removed, and false when no row had that _id.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { rowid }) > 0;
    }

    /** ArchiveList Data 전체를 가져옴 */
    public Cursor fetchAllNotes() throws SQLException {
        // Returns every row, newest first, because autoincrement ids only grow.
        return mDb.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
                DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9] },
                null, null, null, null, "_id DESC");
    }

    /** ArchiveList 데이터 중 중복 값이 있는지 판단 */
    public boolean isDuplicatedData(String serial, String ch, String time, String cmd) {
        // Scans every row. Cursor indices 5, 6, 7 and 8 are str_serial, str_channel, str_time and
        // str_code. All four must match, ignoring case. A null column never matches, and a null
        // argument throws. On an empty table isAfterLast is already true, so the result is false.
        Cursor mCursor = fetchAllNotes();
        mCursor.moveToFirst();
        while (mCursor.isAfterLast() == false) {
            if (serial.equalsIgnoreCase(mCursor.getString(5))) {
                if (time.equalsIgnoreCase(mCursor.getString(7))) {
                    if (cmd.equalsIgnoreCase(mCursor.getString(8))) {
                        if (ch.equalsIgnoreCase(mCursor.getString(6))) {
                            mCursor.close();
                            return true;
                        }
                    }
                }
            }
            mCursor.moveToNext();
        }
        mCursor.close();
        return false;
    }

    /** ArchiveList 를 필터된 데이터만큼 가져옴 */
    public Cursor fetchNotesWithFilter(int value) throws SQLException {
        String strQuery = null;
        // str_code is a text column, so SQLite compares these numeric literals as text: a stored
        // "16" matches case 1, but "016" does not. Case 0 and any value not listed pass a null
        // selection, which returns all rows. Results are newest first.
        switch (value) {
        case 0://All
            strQuery = null;
            break;
        case 1://image detection
            strQuery = "str_code = 16 or str_code = 17";
            break;
        case 2://Event
            strQuery = "str_code = 18 or str_code = 19";
            break;
        case 3://Motion Detection
            strQuery = "str_code = 48 or str_code = 100";
            break;
        case 4://Audio Detection
            strQuery = "str_code = 50";
            break;
        case 5://Night Detection
            strQuery = "str_code = 115 or str_code = 116";
            break;
        case 6://PIR Detection
            strQuery = "str_code = 96";
            break;
        case 7://INFRARED_BEAM_DETECTED
            strQuery = "str_code = 895";
            break;
        case 8://GLASS_BREAK_DETECTED
            strQuery = "str_code = 798";
            break;
        case 9://INFRA_SENS_DETECTED
            strQuery = "str_code = 819";
            break;
        case 10://DOOR_OPEN
            strQuery = "str_code = 770";
            break;
        case 11://DOOR_CLOSE
            strQuery = "str_code = 772";
            break;
        case 12:////DOOR_BELL
            strQuery = "str_code = 768";
            break;
        case 13:////SIREN_1
            strQuery = "str_code = 96";
            break;
        case 14:////TEMPERATURE
            strQuery = "str_code = 118 or str_code = 119";
            break;
        case 15:////WATER_LEAK_DETECTED
            strQuery = "str_code = 897";
            break;
        case 16:////SMOKE_DETECTED
            strQuery = "str_code = 889";
            break;
        case 17:////EMERGENCY_ALARM
            strQuery = "str_code = 901";
            break;
        case 18:////CARBON_MONOXIDE_DETECTED
            strQuery = "str_code = 902";
            break;
        case 19:////HEAT_DETECTED
            strQuery = "str_code = 903";
            break;
        case 20:////FREEZE_WARNING
            strQuery = "str_code = 904";
            break;
        case 21:////ELECTRONIC_LEAK_DETECTED
            strQuery = "str_code = 906";
            break;
        default:
            strQuery = null;
            break;
        }

        return mDb.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
                DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9] }, strQuery, null,
                null, null, "_id DESC");
    }

    /** ArchiveList 를 id에 해당하는 데이터만큼 가져옴 */
    public Cursor fetchNote(long rowId) throws SQLException {
        // The distinct query matches one _id. The cursor is left on that row, or is empty with
        // moveToFirst returning false when no such row exists. The caller must close it.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, DATABASE_COL[0], DATABASE_COL[1], DATABASE_COL[2], DATABASE_COL[3], DATABASE_COL[4],
                        DATABASE_COL[5], DATABASE_COL[6], DATABASE_COL[7], DATABASE_COL[8], DATABASE_COL[9] }, KEY_ROWID +
                        "=" + rowId,
                        null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /** ArchiveList Data 중 id에 해당하는 데이터 수정 */
    public boolean updateNote(long rowId, String addr, String p2pid, String id, String pw, String serialnum, String ch, String time, String code, String check, String channelname) {
        ContentValues args = new ContentValues();
        // str_ip is declared not null, so a null address is stored as an empty string. Other null
        // arguments are stored as NULL.
        if (addr == null) {
            addr = "";
        }
        args.put(DATABASE_COL[0], addr);
        args.put(DATABASE_COL[1], p2pid);
        args.put(DATABASE_COL[2], id);
        args.put(DATABASE_COL[3], pw);
        args.put(DATABASE_COL[4], serialnum);
        args.put(DATABASE_COL[5], ch);
        args.put(DATABASE_COL[6], time);
        args.put(DATABASE_COL[7], code);
        args.put(DATABASE_COL[8], check);
        args.put(DATABASE_COL[9], channelname);
        // True only if a row with rowId existed and was rewritten.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /** Database의 크기를 반환 */
    public int sizeOfDb() throws SQLException {
        // count(*) always returns exactly one row, so moveToFirst and getInt(0) are safe even when
        // the table is empty.
        Cursor dbCount = mDb.rawQuery("select count(*) from notification", null);
        dbCount.moveToFirst();
        int count = dbCount.getInt(0);
        dbCount.close();
        return count;
    }

    /** ArchiveList Data 중 id에 해당하는 데이터의 first_check값을 변경 */
    public void changeNotiState(long id) throws SQLException {
        String query = "update " + DATABASE_TABLE + " SET " + DATABASE_COL[8] + " = 1 " + "WHERE " + KEY_ROWID +
                " = " + id +
                ";";
        Cursor cur = mDb.rawQuery(query, null);
        // rawQuery only prepares the statement, and the update runs when the cursor is first
        // moved. Without moveToFirst, first_check would not be set to 1.
        cur.moveToFirst();
        cur.close();
    }

    /** ArchiveList Data 중 id에 해당하는 데이터를 삭제 */
    public void deleteNotiRecord(long id) throws SQLException {
        String query = "delete from " + DATABASE_TABLE + " WHERE " + KEY_ROWID + " = " + id + ";";
        Cursor cur = mDb.rawQuery(query, null);
        // As in changeNotiState, moving the cursor is what runs the DELETE, and closing it frees
        // the statement.
        cur.moveToFirst();
        cur.close();
    }

    /** ArchiveList Data 중 제일 오래된 데이터를 삭제 */
    public void removeLastRecord() throws SQLException {
        // Deletes the row with the smallest _id, which is the oldest record because autoincrement
        // ids only grow. On an empty table nothing is deleted.
        String query =
                "DELETE" + " FROM " + DATABASE_TABLE + " WHERE " + KEY_ROWID + " IN (" + "SELECT " + KEY_ROWID +
                        " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID +
                        " ASC" + " LIMIT 1)";
        Cursor cur = mDb.rawQuery(query, null);
        boolean isOK = cur.moveToFirst();
        cur.close();
        if (isOK) {
            return;
        }
    }

    /** ArchiveList Data를 전부 제거 */
    public void clearTable() throws SQLException {
        String query = "delete from " + DATABASE_TABLE;
        Cursor cur = mDb.rawQuery(query, null);
        // Removes every row, but AUTOINCREMENT does not reuse ids, so new rows keep numbering
        // after the highest id ever used.
        cur.moveToFirst();
        cur.close();
    }
}
