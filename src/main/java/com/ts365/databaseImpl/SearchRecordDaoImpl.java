/*
 * Stores search terms in searchRecordTable, read newest first by _id. insertRecordNotOver10 walks
 * the cursor from getSearchRecord to drop a duplicate or the oldest entry before calling
 * insertRecord. When the query fails, getSearchRecord returns null and the term is inserted
 * without either check.
 */
package com.ts365.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.database.SearchRecordDao;
import com.ts365.logic.TagUtil;

public class SearchRecordDaoImpl extends SearchRecordDao {
	private static final String Tag = TagUtil.getTag(SearchRecordDaoImpl.class);

	public SearchRecordDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag,"SearchRecordDaoImpl onCreate...");
		super.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag,"SearchRecordDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void insertRecord(String name) {
		System.out.println("insertRecord : name = " + name);
		String str = "REPLACE INTO searchRecordTable (bookname) VALUES (?)";
		Object[] obj = { name };
		db.execSQL(str, obj);
		Log.e("myError", "DBAdapter insertRecord");
	}

	/**
	 * Inserts a search term; a matching older entry is removed first, and the
	 * oldest entry is dropped once 10 are stored.
	 */
	@Override
	public void insertRecordNotOver10(String name) {
		Cursor cursor = getSearchRecord();
		if (cursor == null) {
			insertRecord(name);
		} else {
			Log.e(Tag, "insertRecord : cursor.getCount() = "
					+ cursor.getCount());
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Column 1 is read as the term. Deleting and reinserting gives a duplicate a
					// new _id, moving it to the front of getSearchRecord's order.
					if (TextUtils.equals(name, cursor.getString(1))) {
						deleteRecord(cursor.getString(1));
						insertRecord(name);
						return;
					}
					if (!cursor.moveToNext()) {
						// Because the cursor is ordered by _id descending, the last row is the
						// oldest. Example: with 10 stored terms and none matching, the oldest is
						// deleted and the insert brings the count back to 10.
						if (cursor.moveToLast()) {
							if (cursor.getCount() >= 10) {
								deleteRecord(cursor.getString(1));
							}
						}
						break;
					}
				} while (true);
			}
			cursor.close();
			insertRecord(name);
		}
	}

	@Override
	public void deleteRecord(String name) {
		String str = "DELETE FROM searchRecordTable WHERE bookname = ?";
		db.execSQL(str, new Object[] { name });
	}

	@Override
	public Cursor getSearchRecord() {
		Cursor cursor = null;
		String str = "SELECT * FROM searchRecordTable order by _id desc";
		try {
			cursor = db.rawQuery(str, null);
		} catch (Exception e) {
			return null;
		}
		return cursor;

	}

	@Override
	public void deleteAllRecord() {
		String str = "DELETE FROM searchRecordTable";
		db.execSQL(str);
	}

}
