/*
 * Stores tag menu entries in a SQLite table, each row an ID, title, level and new-flag kept as
 * text, with Menu_news as the row object. A lazily created shared instance owns a SQLiteOpenHelper
 * that creates tag.db and drops and rebuilds the table on a version change. Almost every method
 * reopens the writable database into the shared db field, queries or writes, then closes it, so
 * getAll alone depends on open having just been called. The level value splits the rows:
 * inquiry_Selected returns levels 1 and 2, inquiry_Selected_home adds 0, and inquiry_NotSelect
 * returns 3.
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

/**
 * 标签菜单数据库管理类
 */
public class DBhelperManager {
	private final Context context;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;
	/**
	 * Shared instance, created by the first getInstance call with that call's context.
	 */
	private static DBhelperManager instance = null;

	/**
	 * Later calls ignore their context argument and return the instance built first.
	 */
	public static DBhelperManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelperManager(context);
		}
		return instance;
	}

	/**
	 * Only builds the helper; no database is opened until open runs.
	 */
	public DBhelperManager(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(this.context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// When a version change reaches here, the tag table and all its rows are dropped
			// before the table is recreated.
			if (oldVersion != newVersion) {
				// 升级更新数据库
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	/**
	 * Stores the writable handle in db as well as returning it, so later code that reads db uses
	 * this latest handle.
	 */
	public synchronized SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return db;
	}

	/**
	 * key_id auto-increments and drives the newest-first order of the selected lists; ID has no
	 * unique constraint, so keeping IDs distinct rests on insertDate's existence check.
	 */
	private static final String DATABASE_CREATE = "create table tag (key_id integer default '1' not null primary key autoincrement, TITLE text  not null, LEVEL text  not null, ISNEW  not null, ID text  not null)";
	private static final String DATABASE_NAME = "tag.db";
	private static final String DATABASE_TABLE = "tag";
	private static final int DATABASE_VERSION = 1;
	private static final String ID = "ID";
	private static final String TITLE = "TITLE";
	private static final String LEVEL = "LEVEL";
	private static final String ISNEW = "ISNEW";

	/***
	 * 功能：检索出所有数据信息
	 * 
	 * @return
	 */
	public Cursor getAll() {
		// Reads whatever db holds; the caller must open first, as getAllData does, and must close
		// the returned cursor.
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null,
				null);
		return cur;
	}

	/***
	 * 功能：向数据库中插入一条标题行记录，其中参数要和数据库中的字段一一对应
	 **/
	public void insertDate(DBhelperManager.Menu_news data)
			throws DBNullException {
		// Throws before any database work if the object or any field is null, so once past this
		// line data and its ID are known to be set.
		isDBNullException(data);
		// An ID already stored skips the insert without error, so repeated inserts of one menu
		// keep the first row's values.
		if (data != null && data.getID() != null && !isExitMenu_ID(data.getID())) {
			Log.e("insert", "insert------" + data.getTITLE());
			try {
				db = open();
			} catch (Exception e1) {
			}
			ContentValues initialValues = new ContentValues();
			// All four columns are set because each is declared not null.
			initialValues.put(ID, data.ID);
			initialValues.put(TITLE, data.TITLE);
			initialValues.put(LEVEL, data.LEVEL);
			initialValues.put(ISNEW, data.ISNEW);
			db.insert(DATABASE_TABLE, null, initialValues);
			db.close();
		}
	}

	/**
	 * 功能：更新数据的某一个字段level
	 * 
	 * @param id
	 * @param level
	 * @return
	 */
	public synchronized boolean update_level(String id, String level) {
		boolean result = false;
		// The row must exist and its ID must differ from "0"; otherwise the method returns false
		// and writes nothing.
		if (isExitMenu_ID(id) && !id.equals("0")) {
			// inquiry opens and closes the database itself, so it runs before this method opens
			// its own handle.
			DBhelperManager.Menu_news data = inquiry(id);
			try {
				db = open();
			} catch (Exception e1) {
			}
			// The whole row is rewritten with only LEVEL changed; TITLE and ISNEW are copied from
			// the stored row.
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID, id);
			initialValues.put(TITLE, data.TITLE);
			initialValues.put(LEVEL, level);
			initialValues.put(ISNEW, data.ISNEW);
			// Updates every row with that ID and reports true if at least one changed.
			int run = db.update(DATABASE_TABLE, initialValues, ID + "=?",
					new String[] { String.valueOf(id) });
			if (run > 0) {
				result = true;
			}
			db.close();
		}
		return result;
	}

	/**
	 * 功能：根据ID，检索出指定记录
	 **/
	public synchronized DBhelperManager.Menu_news inquiry(String id) {
		DBhelperManager.Menu_news data = null;
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// == is equality in SQLite, so this matches rows whose ID equals the argument.
		Cursor cursor = db.query(DATABASE_TABLE, null, ID + "== ?",
				new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		// If several rows share the ID the loop keeps the last one read; with no match data stays
		// null.
		while (!cursor.isAfterLast()) {
			data = new DBhelperManager.Menu_news();
			data.ID = cursor.getString(cursor.getColumnIndex(ID));
			data.TITLE = cursor.getString(cursor.getColumnIndex(TITLE));
			data.LEVEL = cursor.getString(cursor.getColumnIndex(LEVEL));
			data.ISNEW = cursor.getString(cursor.getColumnIndex(ISNEW));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * 功能：根据ID，检索记录是否存在
	 **/
	public boolean isExitMenu_ID(String menu_ID) {
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Cursor cursor = db.query(DATABASE_TABLE, null, ID + "== ?",
				new String[] { String.valueOf(menu_ID) }, null, null, null);
		// On a fresh cursor moveToNext is true only when at least one row matches.
		boolean result = cursor.moveToNext();
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 功能：检索出数据库中所有的Menu_news信息
	 **/
	public synchronized List<Menu_news> getAllData() {
		Cursor cur = null;
		// The local db shadows the field, but open also assigns the field, so both refer to the
		// one handle and the finally closes it.
		SQLiteDatabase db = null;
		List<DBhelperManager.Menu_news> array = new ArrayList<DBhelperManager.Menu_news>();
		try {
			db = open();
			cur = getAll();
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				DBhelperManager.Menu_news data = new DBhelperManager.Menu_news();
				data.ID = cur.getString(cur.getColumnIndex(ID));
				data.TITLE = cur.getString(cur.getColumnIndex(TITLE));
				data.LEVEL = cur.getString(cur.getColumnIndex(LEVEL));
				data.ISNEW = cur.getString(cur.getColumnIndex(ISNEW));
				array.add(data);
				cur.moveToNext();
			}

		} catch (Exception e) {
			// Any failure returns null rather than a partial list; the finally still closes the
			// cursor and database.
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return array;
	}

	/***
	 * 功能：检索出推荐和已选的信息
	 **/
	public synchronized List<DBhelperManager.Menu_news> inquiry_Selected_home() {
		List<DBhelperManager.Menu_news> array = new ArrayList<DBhelperManager.Menu_news>();
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Levels 0, 1 and 2 are compared as strings and ordered by key_id descending, so the most
		// recent insert comes first.
		Cursor cursor = db.query(DATABASE_TABLE, null,
				LEVEL + "== '2'" + " or " + LEVEL + "=='1' or " + LEVEL
						+ "=='0'", null, null, null, "key_id desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBhelperManager.Menu_news data = new DBhelperManager.Menu_news();
			data.ID = cursor.getString(cursor.getColumnIndex(ID));
			data.TITLE = cursor.getString(cursor.getColumnIndex(TITLE));
			data.LEVEL = cursor.getString(cursor.getColumnIndex(LEVEL));
			data.ISNEW = cursor.getString(cursor.getColumnIndex(ISNEW));
			array.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return array;
	}

	/**
	 * 功能：删除除ID为0以外的所有菜单
	 */
	public void clearDatebase() {
		// Each row is deleted with its own call, and each call opens and closes the database; rows
		// with ID "0" are left in place.
		List<DBhelperManager.Menu_news> menu = getAllData();
		for (int i = 0; i < menu.size(); i++) {
			DBhelperManager.Menu_news mMenu = menu.get(i);
			if (!mMenu.getID().equals("0")) {
				delete(mMenu.getID());
			}
		}
		db.close();
	}

	/**
	 * 功能：根据ID，删除一条数据
	 */
	public boolean delete(String id) {
		Log.e("delete", "delete------" + id);
		try {
			db = open();
		} catch (Exception e1) {
		}
		// Deletes every row with that ID and returns true if any were removed.
		boolean result = db.delete(DATABASE_TABLE, ID + "=?", new String[] { String.valueOf(id) }) > 0;
		db.close();
		return result;
	}

	/**
	 * 功能：查询根据popup_menu状态，查询已选的所有项
	 */
	public synchronized List<DBhelperManager.Menu_news> inquiry_Selected() {
		List<DBhelperManager.Menu_news> array = new ArrayList<DBhelperManager.Menu_news>();
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Levels 1 and 2 only, most recent insert first.
		Cursor cursor = db.query(DATABASE_TABLE, null, LEVEL + "== '2'"
				+ " or " + LEVEL + "=='1'", null, null, null, "key_id desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBhelperManager.Menu_news data = new DBhelperManager.Menu_news();
			data.ID = cursor.getString(cursor.getColumnIndex(ID));
			data.TITLE = cursor.getString(cursor.getColumnIndex(TITLE));
			data.LEVEL = cursor.getString(cursor.getColumnIndex(LEVEL));
			data.ISNEW = cursor.getString(cursor.getColumnIndex(ISNEW));
			array.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return array;
	}

	/**
	 * 功能：删除整个数据库
	 * */
	public boolean deleteDatabase(Context context) {
		// Removes the whole tag.db file through the context passed in, not the one the instance
		// holds.
		return context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * 功能：查询出所有的未推荐和未选菜单信息
	 **/
	public synchronized List<DBhelperManager.Menu_news> inquiry_NotSelect() {
		List<DBhelperManager.Menu_news> array = new ArrayList<DBhelperManager.Menu_news>();
		try {
			db = open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Level 3 only; no ordering is requested.
		Cursor cursor = db.query(DATABASE_TABLE, null, LEVEL + "== '3'", null,
				null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBhelperManager.Menu_news data = new DBhelperManager.Menu_news();
			data.ID = cursor.getString(cursor.getColumnIndex(ID));
			data.TITLE = cursor.getString(cursor.getColumnIndex(TITLE));
			data.LEVEL = cursor.getString(cursor.getColumnIndex(LEVEL));
			data.ISNEW = cursor.getString(cursor.getColumnIndex(ISNEW));
			array.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return array;
	}

	/**
	 * 功能：验证Menu_news及其各个属性是否为空
	 **/
	public void isDBNullException(DBhelperManager.Menu_news data)
			throws DBNullException {
		// Checks run in field order, so the message names the first null field found.
		if (data == null) {
			throw new DBNullException("menu object is null");
		}

		if (data.ID == null) {
			throw new DBNullException("menu data.ID is null");
		}

		if (data.TITLE == null) {
			throw new DBNullException("menu data.TITLE is null");
		}

		if (data.LEVEL == null) {
			throw new DBNullException("menu data.LEVEL is null");
		}
		if (data.ISNEW == null) {
			throw new DBNullException("menu data.ISNEW is null");
		}
	}

	/**
	 * 功能：内部类，用来存储各个列的值信息
	 **/
	public static class Menu_news {
		public String ID;
		public String TITLE;
		public String LEVEL;
		public String ISNEW;

		public Menu_news() {
		};

		/***
		 * 功能：对类中属性进行赋值
		 * 
		 * @param id
		 * @param title
		 * @param level
		 * @param isNew
		 */
		public Menu_news(String id, String title, String level, String isNew) {
			this.ID = id;
			this.LEVEL = level;
			this.TITLE = title;
			this.ISNEW = isNew;

		}

		public String getISNEW() {
			return ISNEW;
		}

		public void setISNEW(String iSNEW) {
			ISNEW = iSNEW;
		}

		public String getLEVEL() {
			return LEVEL;
		}

		public void setLEVEL(String lEVEL) {
			LEVEL = lEVEL;
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public String getTITLE() {
			return TITLE;
		}

		public void setTITLE(String tITLE) {
			TITLE = tITLE;
		}
	}
}
