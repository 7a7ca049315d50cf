/*
 * Keeps one row of label, name, image and subscription text per person id in a SQLite table. Each
 * access method calls open() to put the database in the shared db field, does one operation and
 * closes it, so methods that first call isExitMenu_ID or inquiry must open it again afterwards.
 * insertDate works as insert-or-replace: an id that is already stored has all five columns
 * overwritten, and a new id gets a new row. update_subscribe changes only the subscription value
 * and copies the other columns from the stored row.
 */
package cn.vallatro.yuzhi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

//实体人物主页的订阅数据库
public class DBhelperManager_people {
	private static final String DATABASE_NAME = "people.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "people";
	private static final String PEOPLEID = "PEOPLEID";
	private static final String NAME = "NAME";
	private static final String LABEL = "LABEL";
	private static final String IMG = "IMG";
	private static final String SUBSCRIBE = "SUBSCRIBE";

	private DatabaseHelper DBHelper;
	private final Context context;
	private SQLiteDatabase db;
	/**
	 * Columns are created in the order PEOPLEID, LABEL, NAME, IMG, SUBSCRIBE, and all of them are
	 * not null, so every peopleDB field must be set before saving; isDBNullException enforces
	 * this.
	 */
	private final static String DATABASE_CREATE = "create table " + DATABASE_TABLE
			+ " (key_id integer default '1' not null primary key autoincrement, "
			+  PEOPLEID + " text  not null, " +LABEL + " text  not null, "+ NAME + " text not null, "

		+ IMG + " text not null, " + SUBSCRIBE + " text  not null)";
	private static DBhelperManager_people instance;

	public DBhelperManager_people(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		Log.e("table", DATABASE_CREATE);
	}


	/**
	 * The context from the first call builds the shared instance, and contexts passed later are
	 * ignored.
	 */
	public static DBhelperManager_people getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelperManager_people(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return db;
	}

	
	/**
	 * Uses the db field without opening it, so an earlier open() must still be in effect; the
	 * caller must close the returned cursor.
	 */
	public Cursor getAll() {
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, null);
		return cur;
	}

	public static class peopleDB {
		public String PEOPLEID;
		public String LABEL;
		public String NAME;
		public String IMG;
		public String SUBSCRIBE;

		public peopleDB() {
			super();
		}
		public peopleDB(String pEOPLEID, String lABEL, String nAME,
				String iMG, String sUBSCRIBE) {
			super();
			PEOPLEID = pEOPLEID;
			LABEL = lABEL;
			NAME = nAME;
			IMG = iMG;
			SUBSCRIBE = sUBSCRIBE;
		}


		public String getPEOPLEID() {
			return PEOPLEID;
		}


		public void setPEOPLEID(String pEOPLEID) {
			PEOPLEID = pEOPLEID;
		}


		public String getLABEL() {
			return LABEL;
		}


		public void setLABEL(String lABEL) {
			LABEL = lABEL;
		}


		public String getNAME() {
			return NAME;
		}


		public void setNAME(String nAME) {
			NAME = nAME;
		}


		public String getIMG() {
			return IMG;
		}


		public void setIMG(String iMG) {
			IMG = iMG;
		}


		public String getSUBSCRIBE() {
			return SUBSCRIBE;
		}


		public void setSUBSCRIBE(String sUBSCRIBE) {
			SUBSCRIBE = sUBSCRIBE;
		}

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
		 * With DATABASE_VERSION at 1, this runs only after the constant is raised; it then drops
		 * every stored person and recreates the table empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	public void insertDate(peopleDB data) throws DBNullException {
		isDBNullException(data);
		if (data != null && data.getPEOPLEID() != null) {
			ContentValues initialValues;
			// An id that is already present is updated rather than inserted again, so repeated
			// saves for one person keep a single row.
			if (isExitMenu_ID(data.getPEOPLEID())) {
				try {
					db = open(); // 通过open方法，获取数据库的操作权。
				} catch (Exception e) {

				}
				initialValues = new ContentValues();
				initialValues.put(PEOPLEID, data.PEOPLEID);
				initialValues.put(NAME, data.NAME);
				initialValues.put(IMG, data.IMG);
				initialValues.put(LABEL, data.LABEL);
				initialValues.put(SUBSCRIBE, data.SUBSCRIBE);
		         // The update matches on PEOPLEID, so every stored row with that id receives the
		         // same values.
		         if(db.update(DATABASE_TABLE, initialValues,  PEOPLEID + "=?" , new String[] { String.valueOf(data.PEOPLEID) }) > 0){
		         }
				db.close();
				Log.e("update",  data.PEOPLEID + "------" + data.SUBSCRIBE);
			}else{
				Log.e("insert", "insert------" + data.getNAME());
				try {
					db = open(); // 通过open方法，获取数据库的操作权。
				} catch (Exception e) {

				}
				initialValues = new ContentValues();
				initialValues.put(PEOPLEID, data.PEOPLEID);
				initialValues.put(NAME, data.NAME);
				initialValues.put(IMG, data.IMG);
				initialValues.put(LABEL, data.LABEL);
				initialValues.put(SUBSCRIBE, data.SUBSCRIBE);
				db.insert(DATABASE_TABLE, null, initialValues);
				db.close();
			}
		}
	}
	
	/**
	 * Removes the whole people.db file through the given context.
	 */
	public boolean deleteDatabase(Context context){
		return context.deleteDatabase(DATABASE_NAME);
	}
	public synchronized peopleDB inquiry(String peopleId) {
		peopleDB data = null;
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null id becomes the text "null" through String.valueOf. With no match the method
		// returns null, and with several matches the last row read is returned.
		Cursor cursor = db.query(DATABASE_TABLE, null, PEOPLEID+"== ?", new String[] { String.valueOf(peopleId) }, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			data = new peopleDB();
			data.PEOPLEID = cursor.getString(cursor.getColumnIndex(PEOPLEID));
			data.NAME = cursor.getString(cursor.getColumnIndex(NAME));
			data.LABEL = cursor.getString(cursor.getColumnIndex(LABEL));
			data.IMG = cursor.getString(cursor.getColumnIndex(IMG));
			data.SUBSCRIBE = cursor.getString(cursor.getColumnIndex(SUBSCRIBE));
			
		}
		cursor.close();
		db.close();
		return data;
	}
	/**
	 * Returns false when the id is not stored. Otherwise inquiry supplies the current name, image
	 * and label: for a stored peopleDB("5","a","b","c","0"), a call with "1" writes back id,
	 * label, name and image unchanged, sets SUBSCRIBE to "1" and returns true.
	 */
	public synchronized boolean update_subscribe(String peopleId, String subscribe){
		peopleDB Dbdata = null;
	ContentValues initialValues;
	boolean flag = false;
	if (isExitMenu_ID(peopleId)) {
		Dbdata = inquiry(peopleId);
		// inquiry has already closed db, which is why open() is called again below.
		Log.e("update", "updateAll-------" + Dbdata.PEOPLEID + "-------" + subscribe );
		try {
			db = open(); // 通过open方法，获取数据库的操作权。
		} catch (Exception e) {

		}
		initialValues = new ContentValues();
		initialValues.put(PEOPLEID, peopleId);
		initialValues.put(NAME, Dbdata.NAME);
		initialValues.put(IMG, Dbdata.IMG);
		initialValues.put(LABEL, Dbdata.LABEL);
		initialValues.put(SUBSCRIBE, subscribe);
         if(db.update(DATABASE_TABLE, initialValues,  PEOPLEID + "=?" , new String[] { String.valueOf(peopleId) }) > 0){
        	 flag = true;
        }
		db.close();
	}
		return flag;
	}
	
	/**
	 * Returns false if open() throws, and callers read that as the id being absent. moveToNext on
	 * a fresh cursor is true when any row matched.
	 */
	public boolean isExitMenu_ID(String peopleId) {
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Cursor cursor = db.query(DATABASE_TABLE, null, PEOPLEID+"== ?", new String[] { String.valueOf(peopleId) }, null, null, null);
		boolean isExist = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExist;
	}
	
	
	/**
	 * Deletes all rows for the id and returns true only if at least one row was removed.
	 */
	public boolean delete(String id){
		Log.e("delete", "delete------" + id);
		try {
			db = open(); // 通过open方法，获取数据库的操作权。
		} catch (Exception e) {

		}
		boolean flag =  db.delete(DATABASE_TABLE, 
				PEOPLEID + "=?" , new String[] { String.valueOf(id) }) > 0;
		db.close();
		return flag;
	}

	
	
	
	/**
	 * Reports only the first null field, checking in the order PEOPLEID, NAME, IMG, SUBSCRIBE,
	 * LABEL.
	 */
	public void isDBNullException(peopleDB data) throws DBNullException {
		if (data == null)
			throw new DBNullException("people object is null");
		if (data.PEOPLEID == null)
			throw new DBNullException("people data.PEOPLEID is null");
		if (data.NAME == null)
			throw new DBNullException("people data.NAME is null");
		if (data.IMG == null)
			throw new DBNullException("people data.IMG is null");
		if (data.SUBSCRIBE == null)
			throw new DBNullException("people data.SUBSCRIBE is null");
		if (data.LABEL == null)
			throw new DBNullException("people data.LABEL is null");
	}
}
