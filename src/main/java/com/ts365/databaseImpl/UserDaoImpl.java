/*
 * Stores a user id in userTable. insertUser writes through REPLACE, and selectUser reads column 1
 * of the first row or returns an empty string when the table is empty. updataUser rewrites only
 * the row whose _id is 1, and deleteUser removes rows matching the id.
 */
package com.ts365.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ts365.database.UserDao;
import com.ts365.logic.TagUtil;

public class UserDaoImpl extends UserDao {
	static final String Tag = TagUtil.getTag(UserDaoImpl.class);

	public UserDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "UserDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "UserDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public String selectUser() {
		String sql = "SELECT * FROM userTable";
		Cursor cursor = db.rawQuery(sql, null);
		String userID = "";
		Log.e("myError", "......... = " + cursor.getCount());
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Column 1 is taken by position; without ORDER BY, the first row is whichever SQLite
			// returns first when several exist.
			userID = cursor.getString(1);
		}
		cursor.close();
		System.out.println("selectUser === " + userID);
		return userID;
	}

	@Override
	public void insertUser(String userID) {
		System.out.println("insertUser === " + userID);
		String str = "REPLACE INTO userTable (userID) VALUES (?)";
		Object[] obj = { userID };
		db.execSQL(str, obj);
		Log.e("myError", "DBAdapter insertUser");
	}

	@Override
	public void updataUser(String userID) {
		String sql = "UPDATE userTable SET userID = ?"
				+ " WHERE _id = 1";
		db.execSQL(sql, new Object[] { userID });
	}

	@Override
	public void deleteUser(String userID) {
		String str = "DELETE FROM userTable WHERE userID = ?";
		db.execSQL(str, new Object[] { userID });

	}

}
