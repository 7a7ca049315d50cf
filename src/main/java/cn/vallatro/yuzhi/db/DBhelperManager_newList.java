/*
 * Keeps news entries in a SQLite table, newslist, where each row pairs a NEWSID with a RESULT
 * string and newsList is the row object. A lazily created shared instance owns a SQLiteOpenHelper
 * that creates newslist.db and drops and recreates the table on a version change. Most methods
 * reopen the writable database into the shared db field, run one query or write, then close it;
 * getAll instead uses whatever db last held. An insert is skipped when the news ID is already
 * stored, inquiry returns the last match or null, and inquiry_newsID returns every match.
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

  public class DBhelperManager_newList
{
  private final Context context;
  private SQLiteDatabase db;
  private DatabaseHelper DBHelper;
  /**
   * Shared instance, set by the first getInstance call.
   */
  private static DBhelperManager_newList instance = null;
  
  /**
   * Later calls return the first instance whatever context they pass.
   */
  public static DBhelperManager_newList getInstance(Context context){
    if (instance == null) {
        instance = new DBhelperManager_newList(context);
    }
    return instance;
  }
   
  public DBhelperManager_newList(Context ctx){
    this.context = ctx;
    DBHelper = new DatabaseHelper(this.context);
  }
        
  private static class DatabaseHelper extends SQLiteOpenHelper{
            
    public DatabaseHelper(Context context){
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
      db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
      if (oldVersion != newVersion)
      {
        // 升级更新数据库
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
      }
    }
            
  }
        
  /**
   * Saves the writable handle in db as well as returning it, so the methods below all work through
   * this field.
   */
  public synchronized SQLiteDatabase open() throws SQLException{
    db = DBHelper.getWritableDatabase();
    return db;
  }

        //DATABASE-----table
  private static final String DATABASE_CREATE = "create table newslist (key_id integer default '1' not null primary key autoincrement, NEWSID text not null, RESULT text  not null)";
  private static final String DATABASE_NAME = "newslist.db";
  private static final String DATABASE_TABLE = "newslist";
  private static final int DATABASE_VERSION = 1;
        
        //Table---------Attribute
  private static final String NEWSID = "NEWSID";
  private static final String RESULT = "RESULT";

  /***功能：检索出所有数据信息
   * @return
   */
  public Cursor getAll(){
    // Uses db as last opened and never opens it itself; the caller owns the returned cursor.
    Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, null);
    return cur;
  }
  
  /***功能：向数据库中插入一条标题行记录，其中参数要和数据库中的字段一一对应**/
  public void insertDate(newsList data ) throws DBNullException{
    // Throws before any database work if the object, NEWSID or RESULT is null.
    isDBNullException(data);
    // An existing NEWSID means nothing is written, so a newer RESULT for the same ID does not
    // replace the stored one.
    if(data!=null&&data.getNEWSID()!=null&&!isExitNews_ID(data.getNEWSID())){
      Log.e("insert", "insert------"+data.getRESULT());
        try {
            db = open();
        } catch (Exception e1) {
        }
      ContentValues initialValues = new ContentValues();
      initialValues.put(NEWSID, data.NEWSID);
      initialValues.put(RESULT, data.RESULT);
      db.insert(DATABASE_TABLE, null, initialValues);
      db.close();
    }
  }
  
 
  /**
   *功能：根据ID，检索出数据库中的属性信息
   * @param id
   * @return
   */
  public synchronized List<newsList> inquiry_newsID(String id){
    List<newsList> array = new ArrayList<newsList>();
    try
    {
      db = open();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Matches on NEWSID; the result is an empty list, not null, when nothing matches.
    Cursor cursor = db.query(DATABASE_TABLE, null, NEWSID + "==?", new String[]{String.valueOf(id)}, null, null, null);
    
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      newsList data = new newsList();
      data.NEWSID = cursor.getString(cursor.getColumnIndex(NEWSID));
      data.RESULT = cursor.getString(cursor.getColumnIndex(RESULT));
      array.add(data);
      cursor.moveToNext();
    }
    cursor.close();
    db.close();
    return array;
  }
  
  /**
   * 功能：根据新闻ID，检索指定记录
   * */
  public synchronized newsList inquiry(String newsId){
    newsList data = null;
    try
    {
      db = open();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Same match as inquiry_newsID, but only one object comes back.
    Cursor cursor = db.query(DATABASE_TABLE, null, NEWSID + "== ?", new String[]{String.valueOf(newsId)}, null, null, null);
    cursor.moveToFirst();
    // With several matches the last row read wins; with none, data stays null.
    while (!cursor.isAfterLast())
    {
      data = new newsList();
      data.NEWSID = cursor.getString(cursor.getColumnIndex(NEWSID));
      data.RESULT = cursor.getString(cursor.getColumnIndex(RESULT));
      cursor.moveToNext();
    }
    cursor.close();
    db.close();
    return data;
  }
  
  /**
   *功能：根据新闻ID，检索记录是否存在
   * @param newsId
   * @return
   */
  public boolean isExitNews_ID(String newsId){
    try
    {
      db = open();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    Cursor cursor = db.query(DATABASE_TABLE, null, NEWSID + "== ?", new String[]{String.valueOf(newsId)}, null, null, null);
    // A fresh cursor advances only if at least one row exists, so this is true exactly when the ID
    // is stored.
    boolean result = cursor.moveToNext();
    cursor.close();
    db.close();
    return result;
  }
 
  
  /**
   * 功能：根据ID，删除一条数据
   */
  public boolean delete(String id){
    Log.e("delete", "delete------"+id);
        try {
            db = open();
        } catch (Exception e1) {
        }
    // Deletes by NEWSID, not key_id, removing every row with that ID; true if any were removed.
    boolean result =db.delete(DATABASE_TABLE, NEWSID + "=?", new String[]{String.valueOf(id)}) > 0;
    db.close();
    return result;
  }
  
  /**
   * 功能：删除整个数据库
   * */
  public boolean deleteDatabase(Context context){
    // Deletes the whole newslist.db file through the context passed in.
    return context.deleteDatabase(DATABASE_NAME);
  }

  
  /**
   * 功能：验证newsList及其各个属性是否为空
   * */
  public void isDBNullException(newsList data)throws DBNullException{
    // Checks run as object, NEWSID, then RESULT, so the message names the first null found.
    if (data == null){
      throw new DBNullException("news object is null");
    }

    if (data.NEWSID == null){
      throw new DBNullException("news data.NEWSID is null");
    }

    if (data.RESULT == null){
      throw new DBNullException("news data.RESULT is null");
    }

  }
  
  /**
   * 功能：内部类，用来存储各个列的值信息
   * */
  public static class newsList{
    public String NEWSID;
    public String RESULT;
   
    public newsList(){
    }

    /***
     * 功能：对类中属性进行赋值
     * @param id
     * @param result
     */
    public newsList(String id,String result){
      this.NEWSID = id;
      this.RESULT = result;
     
    }

    public String getNEWSID(){
      return NEWSID;
    }

    public void setNEWSID(String nEWSID){
      NEWSID = nEWSID;
    }

    public String getRESULT(){
      return RESULT;
    }

    public void setRESULT(String rESULT){
      RESULT = rESULT;
    }
    
  }
    
  
 
 

}
