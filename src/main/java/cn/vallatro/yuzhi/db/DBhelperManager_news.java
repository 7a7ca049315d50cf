/*
 * Keeps news results in a SQLite table keyed by a news id. Each access method calls open() to put
 * a writable database in the shared db field, runs one query or change, then closes it again.
 * insertDate validates with isDBNullException and stores only ids that isExitNews_ID does not
 * find, so an id keeps its first RESULT.
 */
package cn.vallatro.yuzhi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

public class DBhelperManager_news {
	private static final String DATABASE_NAME = "newsinfo.db";
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_TABLE = "newsinfo";
	private static final String NEWSID = "NEWSID";
	private static final String RESULT = "RESULT";
	private DatabaseHelper DBHelper;
	private final Context context;
	private SQLiteDatabase db;
	private final static String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (key_id integer default '1' not null primary key autoincrement, "
			+ NEWSID + " text not null, " + RESULT + " text  not null)";
	private static DBhelperManager_news instance;

	public DBhelperManager_news(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The context from the first call builds the shared instance, and contexts passed in later
	 * calls are ignored.
	 */
	public static DBhelperManager_news getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelperManager_news(context);
		}
		return instance;
	}

	public static class newsDB {
		public String NEWSID;
		public String RESULT;

		public newsDB() {
			super();
		}

		public newsDB(String nEWSID, String rESULT) {
			super();
			NEWSID = nEWSID;
			RESULT = rESULT;
		}

		public String getNEWSID() {
			return NEWSID;
		}

		public void setNEWSID(String nEWSID) {
			NEWSID = nEWSID;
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
	 * Reads through the db field without opening it, so an earlier open() must still be in effect;
	 * every other access method closes db when it finishes. The caller owns the returned cursor
	 * and must close it.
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
		 * Any version change drops the table with its rows and rebuilds it empty, so raising
		 * DATABASE_VERSION discards every stored result.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	public void insertDate(newsDB data) throws DBNullException {
		isDBNullException(data);
		if (data != null && data.getNEWSID() != null) {
			if (!isExitNews_ID(data.getNEWSID())) {
				Log.e("insert", "insert------" + data.getRESULT());
				try {
					db = open(); // 通过open方法，获取数据库的操作权。
				} catch (Exception e) {

				}
				ContentValues initialValues = new ContentValues();
				initialValues.put(NEWSID, data.NEWSID);
				initialValues.put(RESULT, data.RESULT);
				db.insert(DATABASE_TABLE, null, initialValues);
				db.close();
			}
		}
	}

	public synchronized newsDB inquiry(String newsId) {
		newsDB data = null;
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// String.valueOf turns a null id into the text "null", so a null id matches only rows
		// holding that literal. The loop overwrites data on each row, so with several matches the
		// last row read wins, and with none the method returns null.
		Cursor cursor = db.query(DATABASE_TABLE, null, NEWSID+"== ?", new String[] { String.valueOf(newsId) }, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			data = new newsDB();
			data.NEWSID = cursor.getString(cursor.getColumnIndex(NEWSID));
			data.RESULT = cursor.getString(cursor.getColumnIndex(RESULT));
		}
		cursor.close();
		db.close();
		return data;
	}
	public boolean isExitNews_ID(String newsId) {
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Cursor cursor = db.query(DATABASE_TABLE, null, NEWSID+"== ?", new String[] { String.valueOf(newsId) }, null, null, null);
		// A new cursor sits before the first row, so moveToNext is true exactly when at least one
		// row matched.
		boolean isExist = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExist;
	}
	/**
	 * Deletes the whole database file through the given context, not just the table.
	 */
	public boolean deleteDatabase(Context context){
		return context.deleteDatabase(DATABASE_NAME);
	}
	public boolean delete(String id){
		Log.e("delete", "delete------" + id);
		try {
			db = open(); // 通过open方法，获取数据库的操作权。
		} catch (Exception e) {

		}
		// Removes every row with this id and returns true when one or more rows were removed.
		boolean flag =  db.delete(DATABASE_TABLE, 
				NEWSID + "=?" , new String[] { String.valueOf(id) }) > 0;
		db.close();
		return flag;
	}

	
	
	
	/**
	 * Checks the object, then NEWSID, then RESULT, and throws for the first null it finds.
	 */
	public void isDBNullException(newsDB data) throws DBNullException {
		if (data == null)
			throw new DBNullException("news object is null");
		if (data.NEWSID == null)
			throw new DBNullException("news data.NEWSID is null");
		if (data.RESULT == null)
			throw new DBNullException("news data.RESULT is null");
	}
}
