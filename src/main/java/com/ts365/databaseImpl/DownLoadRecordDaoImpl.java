/*
 * Persists download records in the SQLite table downLoadTable through the inherited db handle,
 * converting each row to and from TDownloadRecordData. Writers insert or replace a full row,
 * update progress fields by fileId, switch rows between allkind 1 and allkind 2 (an existing
 * comment marks 2 as a whole book), and delete by file or product. Readers either test whether
 * matching rows exist or copy rows into records, filtering by downState (1 for the finished lists,
 * 0 for the unfinished list), product or file. Record fields map onto differently named columns:
 * bookId to productId, bookname to productName, all to allkind, filesize to downAllData, downsize
 * to downData, status to downState and url to downPath.
 */
package com.ts365.databaseImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TDownloadRecordData;
import com.ts365.database.DownLoadRecordDao;
import com.ts365.logic.TagUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds logging around the superclass's open-helper callbacks and implements every query of the DAO
 * contract with raw SQL.
 */
public class DownLoadRecordDaoImpl extends DownLoadRecordDao {
  /**
   * Log tag for this class; the one log call in selectDownloadRecordUnfinished uses the literal
   * "TAG" instead.
   */
  static final String Tag = TagUtil.getTag(DownLoadRecordDaoImpl.class);
  
  public DownLoadRecordDaoImpl(Context context) {
    super(context);
  }
  
  /**
   * Only logs; table creation is left entirely to the superclass.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(Tag, "DownLoadRecordDaoImpl onCreate...");
    super.onCreate(db);
  }
  
  /**
   * Only logs; schema migration is left entirely to the superclass.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(Tag, "DownLoadRecordDaoImpl onUpgrade...");
    super.onUpgrade(db, oldVersion, newVersion);
  }
  
  /**
   * Checks by product id regardless of allkind or downState; true when at least one row matches.
   */
  @Override
  public boolean exsitDownLoaderRecordPId(String pId) {
    String sql = "SELECT * FROM downLoadTable WHERE productId = ?";
    Cursor cursor = db.rawQuery(sql, new String[] {pId});
    boolean b;
    if (cursor.getCount() > 0) {
      b = true;
    } else {
      b = false;
    }
    cursor.close();
    return b;
  }

  /**
   * Compares the product id, despite the parameter name, and only matches rows marked allkind 2.
   */
  @Override
  public boolean existDownLoderRecordAllBookID(String bookId) {
    String sql = "SELECT * FROM downLoadTable WHERE productId = ?"
        + " AND allkind = 2";
    Cursor cursor = db.rawQuery(sql, new String[] {bookId});
    boolean b;
    if (cursor.getCount() > 0) {
      b = true;
    } else {
      b = false;
    }
    cursor.close();
    return b;
    
  }

  /**
   * Matches only rows with allkind 1 for this fileId, so a whole-book row for the same file
   * returns false.
   */
  @Override
  public boolean existDownLoderRecordSingle(String fileId) {
    String sql = "SELECT * FROM downLoadTable WHERE fileId = ?"
        + " AND allkind = '1'";
    Cursor cursor = db.rawQuery(sql, new String[] {fileId});
    boolean b;
    if (cursor.getCount() > 0) {
      b = true;
    } else {
      b = false;
    }
    cursor.close();
    return b;
  }

  /**
   * Counterpart of existDownLoderRecordSingle that matches only allkind 2 rows for the fileId.
   */
  @Override
  public boolean existDownLoderRecordAllFileID(String fileId) {
    String sql = "SELECT * FROM downLoadTable WHERE fileId = ?"
        + " AND allkind = 2";
    Cursor cursor = db.rawQuery(sql, new String[] {fileId});
    boolean b;
    if (cursor.getCount() > 0) {
      b = true;
    } else {
      b = false;
    }
    cursor.close();
    return b;
  }

  /**
   * True if any row has this fileId, whatever its allkind or downState.
   */
  @Override
  public boolean existDownLoderRecord(String fileId) {
    String sql = "SELECT * FROM downLoadTable WHERE fileId = ?";
    Cursor cursor = db.rawQuery(sql, new String[] {fileId});
    boolean b;
    if (cursor.getCount() > 0) {
      b = true;
    } else {
      b = false;
    }
    cursor.close();
    return b;
  }

  /**
   * REPLACE inserts a new row or, when the values collide with a uniqueness constraint of the
   * table, deletes the old row and writes this one. The eighteen columns, the eighteen
   * placeholders and the eighteen entries of args must stay in the same order; adding a column
   * means changing all three.
   */
  @Override
  public void insertDownloadRecord(TDownloadRecordData data) {
    Log.i(Tag, "插入的数据:" + data);
    String str = "REPLACE INTO downLoadTable (" +
        "productId," + "productName," + "volumenum," + "allkind," + "fileName," + "fileId," +
        "prevOneFileid," + "nextOneFileid," + "downAllData," + "downData," + "downState," +
        "iconState," + "downPath," + "nextFileId,"+"authorName,"+"alltime,"+"coverurl,"+ "offLineCurrent" +
        ")" + "VALUES(" + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?)";
    // filesize is bound as a string such as "1024.0" so the readers can parse it back with
    // Float.parseFloat; prevFileid and nextFileid go to prevOneFileid and nextOneFileid, which
    // none of the readers here map back.
    Object[] args = {data.bookId, data.bookname, data.volumenum, data.all, data.filename,
        data.fileId, data.prevFileid, data.nextFileid, data.filesize + "", data.downsize,
        data.status, data.iconState, data.url, data.nextFileId,data.author, data.alltime, data.coverurl, data.offLineCurrent};
    db.execSQL(str, args);
    // Re-reads the row only for the log, so each insert costs a second query.
    Log.i(Tag,"插入数据库后此条记录查询出来是："+selectDownloadRecordByFileId(data.fileId));
  }
  
  /**
   * Numeric values are spliced into the SQL text and only fileId is bound; with state 1, loadSize
   * 12.5 and isAll 2 the statement reads "downState = 1,downData = 12.5,allkind = 2". Every row
   * with the fileId is updated, whatever its allkind.
   */
  @Override
  public void upDateDownLoad(String fileId, int state, double loadSize, int isAll) {
    String str = "UPDATE downLoadTable SET " + "downState = " + state + ","
        + "downData = " + loadSize + "," + "allkind = " + isAll
        + " WHERE fileId = ?";
    db.execSQL(str, new Object[] {fileId});
  }

  /**
   * Same as the shorter overload but also sets downPath, iconState and nextFileId; a nextFileId
   * equal to the text "null" is stored as SQL NULL.
   */
  @Override
  public void upDateDownLoad(String fileId, int state, double loadSize,
      int isAll, int iconState, String url, String nextFileId) {
    String str = "UPDATE downLoadTable SET " + "downState = " + state + ","
        + "'downData' = " + loadSize + "," + "allkind = " + isAll + "," + "downPath = ?,"
        +"iconState = " + iconState +","+
        "nextFileId = ? WHERE fileId = ?";
    db.execSQL(str, new Object[] {url, idOrNull(nextFileId), fileId});
  }
  
  /**
   * Takes every value from the record; status, downsize, all and iconState are written as SQL
   * literals, and url, nextFileId and fileId are bound.
   */
  @Override
  public void upDateDownLoad(TDownloadRecordData record) {
    Log.i(Tag, "upDateDownLoad record:" + record);
    String str = "UPDATE downLoadTable SET " + "downState = " + record.status + ","
        + "downData = " + record.downsize + "," + "allkind = " + record.all
        + "," + "downPath = ?," + "iconState = "
        + record.iconState + "," + "nextFileId = ?"
        + " WHERE fileId = ?";
    db.execSQL(str, new Object[] {record.url, idOrNull(record.nextFileId), record.fileId});

  }

  /**
   * Updates only the allkind 1 row of the file and leaves allkind unchanged.
   */
  @Override
  public void upDateDownLoadSingle(TDownloadRecordData record) {
    // An empty or null nextFileId is turned into the text "null", which idOrNull then binds as SQL
    // NULL; for example "" becomes "null" and is stored as NULL. The caller's record object is
    // changed as well.
    if (TextUtils.isEmpty(record.nextFileId)
        && !"null".equals(record.nextFileId))
      record.nextFileId = "null";
    String str = "UPDATE downLoadTable SET " + "downState = " + record.status
        + "," + "downData = " + record.downsize + "," + "downPath = ?,"
        + "iconState = " + record.iconState + ","
        + "nextFileId = ? WHERE fileId = ?"
        + " AND allkind = '1'";
    db.execSQL(str, new Object[] {record.url, idOrNull(record.nextFileId), record.fileId});
    // Logging the unfinished list runs a full query after every update.
    Log.i(Tag, "upDateDownLoadSingle后:" + selectDownloadRecordUnfinished());
  }

  /**
   * Updates only the allkind 2 row of the file; the existence check in the log has no effect on
   * the update.
   */
  @Override
  public void upDateDownLoadAll(TDownloadRecordData record) {
    Log.i(Tag, "有all？  " + existDownLoderRecordAllFileID(record.fileId));
    String str = "UPDATE downLoadTable SET " + "downState = " + record.status
        + "," + "downData = " + record.downsize + "," + "downPath = ?,"
        + "iconState = " + record.iconState + ","
        + "nextFileId = ? WHERE fileId = ?"
        + " AND allkind = '2'";
    db.execSQL(str, new Object[] {record.url, idOrNull(record.nextFileId), record.fileId});
    Log.i(Tag, "upDateDownLoadAll后:" + selectDownloadRecordUnfinished());
  }

  /**
   * Unlike upDateDownLoadAll this matches every row of the fileId and also sets allkind to 1,
   * turning a whole-book row into a single-file row.
   */
  @Override
  public void finishUpDateDownLoadAll(TDownloadRecordData record) {
    Log.i(Tag, "有all？  " + existDownLoderRecordAllFileID(record.fileId));
    String str = "UPDATE downLoadTable SET " + "downState = " + record.status
        + "," + "downData = " + record.downsize + "," + "downPath = ?,"
        + "iconState = " + record.iconState + ","
        + "nextFileId = ?," + "allkind = 1"
        + " WHERE fileId = ?";
    db.execSQL(str, new Object[] {record.url, idOrNull(record.nextFileId), record.fileId});
    Log.i(Tag, "upDateDownLoadAll后:" + selectDownloadRecordUnfinished());
    
  }

  /**
   * Deletes every row for the file, whatever its state or allkind.
   */
  @Override
  public void deleteDownLoderFile(String fileId) {
    String str = "DELETE FROM downLoadTable WHERE fileId = ?";
    db.execSQL(str, new Object[] {fileId});
  }

  /**
   * Only finished rows (downState 1) of the product are removed; unfinished ones for the same
   * product stay.
   */
  @Override
  public void deleteDownLoderByPid(String pId) {
    String str = "DELETE FROM downLoadTable WHERE productId = ?"
        + " AND downState = '1'";
    db.execSQL(str, new Object[] {pId});
  }

  /**
   * Moves all allkind 2 rows of the product to allkind 1 in one update; other rows of the product
   * are not touched.
   */
  @Override
  public void updateDownLoderByPid(String pId) {
    //用allkind==2的表示全本
    ContentValues v = new ContentValues();
    v.put("allkind", 1);
    db.update("downLoadTable", v, "productId = ? AND allkind = ?", new String[] {
        pId, "2"});

  }

  /**
   * Removes the row only when it is both unfinished (downState 0) and a whole-book entry (allkind
   * 2).
   */
  @Override
  public void deleteDownLoderAllUnFinish(String fileId) {
    String str = "DELETE FROM downLoadTable WHERE fileId = ?"
        + " AND downState = '0' AND allkind = '2'";
    db.execSQL(str, new Object[] {fileId});
  }

  /**
   * Never returns null: with no match the caller gets a fresh record with default field values,
   * and with several matches only the first row is copied.
   */
  @Override
  public TDownloadRecordData selectDownloadRecordByFileId(String fileId) {
    String sql = "SELECT * FROM downLoadTable WHERE fileId = ?";
    Cursor cursor = db.rawQuery(sql, new String[] {fileId});
    TDownloadRecordData record = new TDownloadRecordData();
    if (cursor.moveToNext()) {
      record.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
      record.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
      record.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
      record.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
      record.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
      record.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      // downAllData is stored as text, so it is read as a string and parsed; parseFloat throws if
      // the stored text is not a number.
      record.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
      // downData is read back as an int, so a fractional value such as 12.5 written by an update
      // comes back truncated.
      record.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
      record.status = cursor.getInt(getColumnIndex(cursor, "downState"));
      record.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
      record.url = cursor.getString(getColumnIndex(cursor, "downPath"));
      record.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
      record.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
      record.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      record.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
      record.author = cursor.getString(getColumnIndex(cursor, "authorName"));
    }
    cursor.close();
    return record;
  }

  /**
   * Returns null for a null or empty fileId without querying; otherwise returns a record, left at
   * defaults when the file has no finished row.
   */
  @Override
  public TDownloadRecordData selectDownloadedRecordByFileId(String fileId) {
    TDownloadRecordData record=null;
    if(!TextUtils.isEmpty(fileId)) {
      String sql = "SELECT * FROM downLoadTable WHERE fileId = ? AND downState = 1";
      Cursor cursor = db.rawQuery(sql, new String[] {fileId});
      record = new TDownloadRecordData();
      if (cursor.moveToNext()) {

        record.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
        record.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
        record.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
        record.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
        record.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
        record.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
        record.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
        record.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
        record.status = cursor.getInt(getColumnIndex(cursor, "downState"));
        record.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
        record.url = cursor.getString(getColumnIndex(cursor, "downPath"));
        record.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
        record.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
        record.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
        record.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
        record.author = cursor.getString(getColumnIndex(cursor, "authorName"));
      }
      cursor.close();
    }
    return record;
  }

  /**
   * Loads every row in table order into a list presized from the cursor count; an empty table
   * gives an empty list.
   */
  @Override
  public List<TDownloadRecordData> selectDownloadRecord() {
    String sql = "SELECT * FROM downLoadTable";
    Cursor cursor = db.rawQuery(sql, null);
    List<TDownloadRecordData> downList = new ArrayList<TDownloadRecordData>(cursor.getCount());
    while (cursor.moveToNext()) {
      TDownloadRecordData row = new TDownloadRecordData();
      row.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
      row.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
      row.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
      row.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
      row.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
      row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      row.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
      row.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
      row.status = cursor.getInt(getColumnIndex(cursor, "downState"));
      row.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
      row.url = cursor.getString(getColumnIndex(cursor, "downPath"));
      row.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
      row.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
      row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      row.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
      row.author = cursor.getString(getColumnIndex(cursor, "authorName"));
      downList.add(row);
    }
    cursor.close();
    return downList;
  }

  /**
   * Returns all rows with downState 1 mapped the same way as selectDownloadRecord.
   */
  @Override
  public List<TDownloadRecordData> selectDownloadRecordFinished() {
    String sql = "SELECT * FROM downLoadTable WHERE downState = 1";
    Cursor cursor = db.rawQuery(sql, null);
    List<TDownloadRecordData> downList = new ArrayList<TDownloadRecordData>(cursor.getCount());
    while (cursor.moveToNext()) {
      TDownloadRecordData row = new TDownloadRecordData();
      row.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
      row.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
      row.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
      row.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
      row.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
      row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      row.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
      row.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
      row.status = cursor.getInt(getColumnIndex(cursor, "downState"));
      row.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
      row.url = cursor.getString(getColumnIndex(cursor, "downPath"));
      row.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
      row.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
      row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      row.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
      row.author = cursor.getString(getColumnIndex(cursor, "authorName"));
      downList.add(row);
    }
    cursor.close();
    return downList;
  }

  /**
   * Returns all rows with downState 0; the list is only created inside the db check, so without it
   * the method would return null.
   */
  @Override
  public List<TDownloadRecordData> selectDownloadRecordUnfinished() {
    String sql = "SELECT * FROM downLoadTable WHERE downState = 0";
    Cursor cursor = db.rawQuery(sql, null);
    List<TDownloadRecordData> downList =null;
    if(db!=null) {
       downList = new ArrayList<TDownloadRecordData>(cursor.getCount());

      while (cursor.moveToNext()) {
        TDownloadRecordData row = new TDownloadRecordData();
        row.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
        row.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
        row.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
        row.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
        row.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
        row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
        row.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
        row.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
        row.status = cursor.getInt(getColumnIndex(cursor, "downState"));
        row.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
        row.url = cursor.getString(getColumnIndex(cursor, "downPath"));
        row.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
        row.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
        row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
        row.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
        row.author = cursor.getString(getColumnIndex(cursor, "authorName"));
        Log.i("TAG", "selectDownloadRecordUnfinished: " + row.bookname);
        downList.add(row);
      }
      cursor.close();
    }
    return downList;
  }

  /**
   * Returns the finished rows of one product, in table order.
   */
  @Override
  public List<TDownloadRecordData> selectDownloadRecordByPid(String pid) {
    String sql = "SELECT * FROM downLoadTable WHERE productId = ? AND downState = '1'";
    Cursor cursor = db.rawQuery(sql, new String[] {pid});
    List<TDownloadRecordData> downList = new ArrayList<TDownloadRecordData>(cursor.getCount());
    while (cursor.moveToNext()) {
      TDownloadRecordData row = new TDownloadRecordData();
      row.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
      row.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
      row.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
      row.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
      row.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
      row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      row.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
      row.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
      row.status = cursor.getInt(getColumnIndex(cursor, "downState"));
      row.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
      row.url = cursor.getString(getColumnIndex(cursor, "downPath"));
      row.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
      row.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
      row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      row.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
      row.author = cursor.getString(getColumnIndex(cursor, "authorName"));
      downList.add(row);
    }
    cursor.close();
    return downList;
  }
  
  /**
   * Selects rows whose downData differs from '0' and fills only fileId in each record; every other
   * field keeps its default.
   */
  @Override
  public List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull() {
    String sql = "SELECT * FROM downLoadTable WHERE NOT (downData = '0')";
    Cursor cursor = db.rawQuery(sql, null);
    List<TDownloadRecordData> downList = new ArrayList<TDownloadRecordData>(cursor.getCount());
    while (cursor.moveToNext()) {
      TDownloadRecordData row = new TDownloadRecordData();
      row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      downList.add(row);
    }
    cursor.close();
    return downList;
  }
  
  /**
   * Wraps Cursor.getColumnIndex, which yields -1 when the name is not in the result set.
   */
  private int getColumnIndex(Cursor cursor, String columnName) {
    return cursor.getColumnIndex(columnName);
  }

  /**
   * Turns the literal text "null" into a Java null so it is bound as SQL NULL; every other value,
   * including an empty string, passes through.
   */
  private static Object idOrNull(String value) {
    return "null".equals(value) ? null : value;
  }

  /**
   * Builds one entry per product from its finished rows, with groups ordered by _id descending.
   * The count of distinct fileIds lands in volumenum as text; for example a product with finished
   * files f1 and f2 yields volumenum "2". coverurl is taken from one of the group's rows.
   */
  @Override
  public TDownloadRecordData[] selectDownloadBookRow() {
    String sql = "SELECT "
            + "productId" + ","
            + "productName" + ","
            + "COUNT(DISTINCT " + "fileId" + ")FILECOUNT,"
            + "coverurl"
            + " FROM " + "downLoadTable" + " WHERE "
            + "downState" + "='1' GROUP BY "
            + "productId" + " ORDER BY _id desc";
    Cursor cursor = db.rawQuery(sql, null);
    int numRows = cursor.getCount();
    // On an empty result moveToFirst fails, but numRows is 0, so the loop never reads the cursor.
    cursor.moveToFirst();
    TDownloadRecordData[] downList = new TDownloadRecordData[numRows];
    for (int i = 0; i < numRows; ++i) {
      TDownloadRecordData row = new TDownloadRecordData();
      // Columns are read by position here, so the SELECT order productId, productName, FILECOUNT
      // must stay as written.
      row.bookId = cursor.getString(0);
      row.bookname = cursor.getString(1);
      row.volumenum = cursor.getString(2);
      row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      downList[i] = row;
      cursor.moveToNext();
    }
    cursor.close();
    return downList;
  }

  /**
   * Returns the finished files of one product as a fully mapped array; SQL column names ignore
   * case, so FILEID sorts by fileId.
   */
  @Override
  public TDownloadRecordData[] selectDownloadFileRow(String bookid) {
    String sql = "SELECT * FROM " + "downLoadTable"
            + " WHERE " + "downState"
            + "='1' AND " + "productId" + "=?"
            + " ORDER BY FILEID ASC";
    // String.valueOf turns a null bookid into the text "null", so a null argument matches nothing
    // instead of binding NULL.
    Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(bookid)});
    int numRows = cursor.getCount();
    cursor.moveToFirst();
    TDownloadRecordData[] downList = new TDownloadRecordData[numRows];
    for (int i = 0; i < numRows; ++i) {
      TDownloadRecordData row = new TDownloadRecordData();
      row.bookId = cursor.getString(getColumnIndex(cursor, "productId"));
      row.bookname = cursor.getString(getColumnIndex(cursor, "productName"));
      row.volumenum = cursor.getString(getColumnIndex(cursor, "volumenum"));
      row.all = cursor.getInt(getColumnIndex(cursor, "allkind"));
      row.filename = cursor.getString(getColumnIndex(cursor, "fileName"));
      row.fileId = cursor.getString(getColumnIndex(cursor, "fileId"));
      row.filesize = Float.parseFloat(cursor.getString(getColumnIndex(cursor, "downAllData")));
      row.downsize = cursor.getInt(getColumnIndex(cursor, "downData"));
      row.status = cursor.getInt(getColumnIndex(cursor, "downState"));
      row.iconState = cursor.getInt(getColumnIndex(cursor, "iconState"));
      row.url = cursor.getString(getColumnIndex(cursor, "downPath"));
      row.nextFileId = cursor.getString(getColumnIndex(cursor, "nextFileId"));
      row.alltime = cursor.getString(getColumnIndex(cursor, "alltime"));
      row.coverurl = cursor.getString(getColumnIndex(cursor, "coverurl"));
      row.offLineCurrent = cursor.getInt(getColumnIndex(cursor, "offLineCurrent"));
      row.author = cursor.getString(getColumnIndex(cursor, "authorName"));
      downList[i] = row;
      cursor.moveToNext();
    }
    cursor.close();
    return downList;
  }

  /**
   * Marks exactly one file of a product as current: the matching file gets offLineCurrent 1 and
   * every other file of that product gets 0. For product P with files a, b and c, calling with b
   * leaves b at 1 and a and c at 0; rows of other products are untouched.
   */
  @Override
  public void updateOffLineDownLoadRecord(String pId, String fileId) {
    String sql1 = "update downLoadTable set offLineCurrent = 1 " +
            "where fileId = ? and  productId = ?";

    String sql2 = "update downLoadTable set offLineCurrent = 0 " +
            "where not fileId = ? and  productId = ?";
    // The two updates run as separate statements, so between them the product can briefly have
    // more than one row marked 1.
    db.execSQL(sql1, new Object[] {fileId, pId});
    db.execSQL(sql2, new Object[] {fileId, pId});
  }
}
