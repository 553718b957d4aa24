/*
 * Keeps one integer in versionTable: setVersion clears the table then inserts the value, and
 * getVersion reads the first row back.
 */
package com.ts365.databaseImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ts365.database.VersionDao;
import com.ts365.logic.TagUtil;

public class VersionDaoImpl extends VersionDao {
	static final String Tag = TagUtil.getTag(VersionDaoImpl.class);

	public VersionDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "VersionDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "VersionDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void setVersion(int version) {
		String sql = "DELETE FROM versionTable";
		// Clearing first keeps a single row, so getVersion's first row is the latest value
		// written.
		db.execSQL(sql);
		ContentValues values = new ContentValues();
		values.put("version", version);
		// SQLiteDatabase.insert returns -1 instead of throwing on failure. That result is ignored
		// here, and a failed insert leaves the table empty, so getVersion then gives -1.
		db.insert("versionTable", null, values);
	}

	/**
	 * Reads the version that setVersion stored in versionTable, or -1 when none is stored.
	 */
	@Override
	public int getVersion() {
		int version = -1;
		Cursor cursor = db.query("versionTable", new String[] { "version" }, null,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			version = cursor.getInt(cursor.getColumnIndex("version"));
		}
		cursor.close();
		return version;
	}

}
