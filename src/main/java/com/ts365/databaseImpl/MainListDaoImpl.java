/*
 * Checks whether mainlistTable holds a row for a productId, through the db handle inherited from
 * MainListDao; the lifecycle overrides only log before delegating.
 */
package com.ts365.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ts365.database.MainListDao;
import com.ts365.logic.TagUtil;

public class MainListDaoImpl extends MainListDao {
	static final String Tag = TagUtil.getTag(MainListDaoImpl.class);

	public MainListDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "MainListDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "MainListDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public boolean selectMainlistById(int pId) {
		// The int id is concatenated directly into the SQL, so it can only add digits and a minus
		// sign. Any number of matching rows above zero returns true.
		String sql = "SELECT * FROM mainlistTable WHERE productId = " + pId;
		Cursor cursor = db.rawQuery(sql, null);
		boolean b;
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

}
