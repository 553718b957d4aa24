/*
 * Records playback progress per book in playRecordTable, through the db handle inherited from
 * PlayListDao. insertPlayRecord is the write path: it removes every row for the book, inserts the
 * new one and blanks playTime on any other file of that book. As a result, lookups by productId
 * normally see one current file. getPlayRecord, getPlayRecordByFileId and selectPlayRecordRow read
 * rows back by column name into TPlayRecordData. onUpgrade adds the alltime, volumenum and
 * coverName columns those reads expect.
 */
package com.ts365.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TPlayRecordData;
import com.ts365.database.PlayListDao;
import com.ts365.logic.TagUtil;

public class PlayListDaoImpl extends PlayListDao {
	static final String Tag = TagUtil.getTag(PlayListDaoImpl.class);

	public PlayListDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "PlayListDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "PlayListDaoImpl onUpgrade...");
		// All three columns are added before the UPDATEs that fill them, and existing rows get
		// '00:00', '0' and '' so reads do not see null. These statements run on every upgrade
		// whatever oldVersion is. SQLite rejects adding a column that already exists, so they
		// depend on the table lacking these columns.
		String sql = "ALTER TABLE playRecordTable ADD alltime Text;";
		String sql2 = "ALTER TABLE playRecordTable ADD volumenum Text;";
		String sql3 = "ALTER TABLE playRecordTable ADD coverName Text;";
		String sql4 = "UPDATE playRecordTable SET alltime = '00:00'";
		String sql5 = "UPDATE playRecordTable SET volumenum = '0'";
		String sql6 = "UPDATE playRecordTable SET coverName = ''";
		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
		db.execSQL(sql6);
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public int getPlayCount() {
		String sql = "select count(1) from playRecordTable";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = 0;
		if (cursor.getCount() != 0) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	@Override
	public TPlayRecordData getPlayRecord(String bookID) {
		// A null or empty id returns null. A valid id with no rows returns an empty
		// TPlayRecordData with default fields, so callers tell the two cases apart by checking a
		// field such as bookId. With several rows, the highest _id wins.
		if (!TextUtils.isEmpty(bookID)) {
			String sql = "SELECT * FROM playRecordTable WHERE productId = ?"
					+ " order by _id desc";
			Cursor cursor = db.rawQuery(sql, new String[] { bookID });
			cursor.moveToFirst();
			TPlayRecordData row = new TPlayRecordData();
			if (cursor.getCount() != 0) {
				row.id = cursor.getInt(cursor.getColumnIndex("_id"));
				row.bookId = cursor.getString(cursor
						.getColumnIndex("productId"));
				row.bookname = cursor.getString(cursor
						.getColumnIndex("productName"));
				row.author = cursor.getString(cursor
						.getColumnIndex("authorName"));
				row.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
				row.filename = cursor.getString(cursor
						.getColumnIndex("fileName"));
				row.playtime = cursor.getString(cursor
						.getColumnIndex("playTime"));
				row.alltime = cursor.getString(cursor
						.getColumnIndex("alltime"));
				row.url = cursor.getString(cursor.getColumnIndex("coverName"));
				row.volumenum = cursor.getString(cursor
						.getColumnIndex("volumenum"));
			}
			cursor.close();
			return row;
		} else {
			return null;
		}

	}

	@Override
	public TPlayRecordData getPlayRecordByFileId(String fileId) {
		// There is no emptiness check and no ORDER BY, so when several rows share the fileId, the
		// one taken is whichever SQLite returns first. No match gives an empty TPlayRecordData.
		String sql = "SELECT * FROM playRecordTable WHERE fileId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { fileId });
		cursor.moveToFirst();
		TPlayRecordData row = new TPlayRecordData();
		if (cursor.getCount() != 0) {
			row.id = cursor.getInt(cursor.getColumnIndex("_id"));
			row.bookId = cursor.getString(cursor.getColumnIndex("productId"));
			row.bookname = cursor
					.getString(cursor.getColumnIndex("productName"));
			row.author = cursor.getString(cursor.getColumnIndex("authorName"));
			row.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
			row.filename = cursor.getString(cursor.getColumnIndex("fileName"));
			row.playtime = cursor.getString(cursor.getColumnIndex("playTime"));
			row.alltime = cursor.getString(cursor.getColumnIndex("alltime"));
			row.url = cursor.getString(cursor.getColumnIndex("coverName"));
			row.volumenum = cursor.getString(cursor.getColumnIndex("volumenum"));
		}
		cursor.close();
		return row;
	}

	@Override
	public void updatePlayRecordThePlaytime(String fileId) {
		if (!TextUtils.isEmpty(fileId)) {
			// Resets the saved position of one file to 0; an empty fileId is ignored.
			String sql = "UPDATE playRecordTable SET playTime = 0  WHERE fileId = ?";
			db.execSQL(sql, new Object[] { fileId });
		}
	}

	@Override
	public boolean selectPlayRecord(String pId) {
		String sql = "SELECT * FROM playRecordTable WHERE productId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { pId });
		boolean b;
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

	@Override
	public void insertPlayRecord(TPlayRecordData playRecordData) {
		// A record without a fileId is dropped and nothing is written.
		if (!TextUtils.isEmpty(playRecordData.fileId)) {
			String str = "REPLACE INTO playRecordTable "
					+ "(productName,productId,fileName,fileId,authorName,alltime,playTime,coverName,volumenum)"
					+ "VALUES(?, ?, ?, ?, ? , ?, ?, ? ,?)";
			// The array order must match the column list above: productName, productId, fileName,
			// fileId, authorName, alltime, playTime, coverName, volumenum.
			Object[] ob = { playRecordData.bookname, playRecordData.bookId,
					playRecordData.filename, playRecordData.fileId,
					playRecordData.author, playRecordData.alltime,
					playRecordData.playtime, playRecordData.url,
					playRecordData.volumenum };
			// Example: book B1 is stored with file F1. Inserting B1/F2 deletes the F1 row and then
			// inserts F2, leaving one row for B1 with a new _id, which puts it first in
			// selectPlayRecordRow.
			if (selectPlayRecord(playRecordData.bookId)) {
				deletePlayRecord(playRecordData.bookId);
			}
			db.execSQL(str, ob);
			// Other files of the same book get an empty playTime, so only the file just written
			// keeps a position.
			String sql = "UPDATE playRecordTable SET playTime = '' WHERE productId = ?"
					+ " AND NOT fileId = ?";
			db.execSQL(sql, new Object[] { playRecordData.bookId,
					playRecordData.fileId });
			System.out.println("insertPlayRecord");
		}

	}

	@Override
	public void deletePlayRecord(String pId) {
		String str = "DELETE FROM playRecordTable WHERE productId = ?";
		db.execSQL(str, new Object[] { pId });
	}

	@Override
	public void deletePlayRecord() {
		String str = "DELETE FROM playRecordTable";
		db.execSQL(str);
	}

	@Override
	public TPlayRecordData[] selectPlayRecordRow() {
		// Newest rows (highest _id) come first. Columns are looked up by name so their order does
		// not matter, and an empty table gives a zero-length array.
		String sql = "SELECT * FROM playRecordTable order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		TPlayRecordData palyList[] = new TPlayRecordData[numRows];
		for (int i = 0; i < numRows; ++i) {
			TPlayRecordData row = new TPlayRecordData();
			row.id = cursor.getInt(cursor.getColumnIndex("_id"));
			row.bookId = cursor.getString(cursor.getColumnIndex("productId"));
			row.bookname = cursor
					.getString(cursor.getColumnIndex("productName"));
			row.author = cursor.getString(cursor.getColumnIndex("authorName"));
			row.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
			row.filename = cursor.getString(cursor.getColumnIndex("fileName"));
			row.playtime = cursor.getString(cursor.getColumnIndex("playTime"));
			row.alltime = cursor.getString(cursor.getColumnIndex("alltime"));
			row.url = cursor.getString(cursor.getColumnIndex("coverName"));
			row.volumenum = cursor.getString(cursor.getColumnIndex("volumenum"));
			palyList[i] = row;
			cursor.moveToNext();
		}
		cursor.close();
		return palyList;
	}

}
