/*
 * Stores a RESULT text per person id in a SQLite table in peoplehome.db. Each access method opens
 * the writable database into the shared db field, performs one query or change and closes it.
 * insertDate validates with isDBNullException and skips ids that isExitPeople_ID already finds, so
 * an id keeps its first RESULT until delete clears it and a later insert stores a new one.
 * inquiry_peopleID returns every matching row, while inquiry returns only one.
 */
package cn.vallatro.yuzhi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBhelperManager_peopleHome {
	private static final String DATABASE_NAME = "peoplehome.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "peoplehome";
	private static final String PEOPLEID = "PEOPLEID";
	private static final String RESULT = "RESULT";
	private DatabaseHelper DBHelper;
	private final Context context;
	private SQLiteDatabase db;
	private final static String DATABASE_CREATE = "create table " + DATABASE_TABLE
			+ " (key_id integer default '1' not null primary key autoincrement, "
			+ PEOPLEID + " text not null, " + RESULT + " text  not null)";
	private static DBhelperManager_peopleHome instance;

	public DBhelperManager_peopleHome(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The first caller's context builds the shared instance, and contexts passed later are
	 * ignored.
	 */
	public static DBhelperManager_peopleHome getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelperManager_peopleHome(context);
		}
		return instance;
	}

	/**
	 * getPEOPLEID and setPEOPLEID read and write the PEOPLEID field.
	 */
	public static class peopleHome {
		public String PEOPLEID;
		public String RESULT;

		public peopleHome() {
			super();
		}

		public peopleHome(String pEOPLEID, String rESULT) {
			super();
			PEOPLEID = pEOPLEID;
			RESULT = rESULT;
		}

		public String getPEOPLEID() {
			return PEOPLEID;
		}

		public void setPEOPLEID(String pEOPLEID) {
			PEOPLEID = pEOPLEID;
		}

		public String getRESULT() {
			return RESULT;
		}

		public void setRESULT(String rESULT) {
			RESULT = rESULT;
		}

	}

	public synchronized SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return db;
	}

	
	/**
	 * Relies on an earlier open() still being in effect, because the other methods close db when
	 * they finish; the caller must close the cursor.
	 */
	public Cursor getAll() {
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, null);
		return cur;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * A version change drops all cached rows and recreates the empty table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	public void insertDate(peopleHome data) throws DBNullException {
		isDBNullException(data);
		if (data != null && data.getPEOPLEID() != null) {
			if (!isExitPeople_ID(data.getPEOPLEID())) {
				Log.e("insert", "insert------" + data.getRESULT());
				try {
					db = open(); // 通过open方法，获取数据库的操作权。
				} catch (Exception e) {

				}
				ContentValues initialValues = new ContentValues();
				initialValues.put(PEOPLEID, data.PEOPLEID);
				initialValues.put(RESULT, data.RESULT);
				db.insert(DATABASE_TABLE, null, initialValues);
				db.close();
			}
		}
	}

	public boolean deleteDatabase(Context context){
		return context.deleteDatabase(DATABASE_NAME);
	}
	/**
	 * The list starts empty and stays empty when nothing matches, so callers can loop over it
	 * without a null check.
	 */
	public synchronized List<peopleHome> inquiry_peopleID(String id) {
		List<peopleHome> array = new ArrayList<peopleHome>();
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// String.valueOf turns a null id into the text "null", which matches only rows storing
		// that literal.
		Cursor cursor = db.query(DATABASE_TABLE, null, PEOPLEID+"==?", new String[] { String.valueOf(id) }, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			peopleHome data = new peopleHome();
			data.PEOPLEID = cursor.getString(cursor.getColumnIndex(PEOPLEID));
			data.RESULT = cursor.getString(cursor.getColumnIndex(RESULT));
			array.add(data);
		}

		cursor.close();
		db.close();
		return array;
		
	}
	public synchronized peopleHome inquiry(String peopleId) {
		peopleHome data = null;
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each row overwrites data, so the last matching row read is returned, or null when none
		// match.
		Cursor cursor = db.query(DATABASE_TABLE, null, PEOPLEID+"== ?", new String[] { String.valueOf(peopleId) }, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			data = new peopleHome();
			data.PEOPLEID = cursor.getString(cursor.getColumnIndex(PEOPLEID));
			data.RESULT = cursor.getString(cursor.getColumnIndex(RESULT));
		}
		cursor.close();
		db.close();
		return data;
	}
	public boolean isExitPeople_ID(String peopleId) {
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Cursor cursor = db.query(DATABASE_TABLE, null, PEOPLEID+"== ?", new String[] { String.valueOf(peopleId) }, null, null, null);
		// A fresh cursor sits before the first row, so moveToNext is true exactly when a row
		// matched.
		boolean isExist = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExist;
	}
	
	
	public boolean delete(String id){
		Log.e("delete", "delete------" + id);
		try {
			db = open(); // 通过open方法，获取数据库的操作权。
		} catch (Exception e) {

		}
		// Removes every row for the id and returns true when at least one row was deleted.
		boolean flag =  db.delete(DATABASE_TABLE, 
				PEOPLEID + "=?" , new String[] { String.valueOf(id) }) > 0;
		db.close();
		return flag;
	}

	
	
	
	/**
	 * Throws for a null object, then a null PEOPLEID, then a null RESULT, checking in that order.
	 */
	public void isDBNullException(peopleHome data) throws DBNullException {
		if (data == null)
			throw new DBNullException("news object is null");
		if (data.PEOPLEID == null)
			throw new DBNullException("news data.NEWSID is null");
		if (data.RESULT == null)
			throw new DBNullException("news data.RESULT is null");
	}
}
