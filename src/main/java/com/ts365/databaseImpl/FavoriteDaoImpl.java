/*
 * Keeps favorites in favoriteTable through the db handle inherited from FavoriteDao. It offers a
 * row count, an existence check by productId and an insert that skips products already stored. It
 * can also delete one product or every row, and read all rows into TSaveRecordData. insertFavorite
 * relies on selectFavorite for its duplicate check, and the lifecycle overrides only log before
 * delegating to the superclass.
 */
package com.ts365.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ts365.data.TSaveRecordData;
import com.ts365.database.FavoriteDao;
import com.ts365.logic.TagUtil;

public class FavoriteDaoImpl extends FavoriteDao {
	static final String Tag = TagUtil.getTag(FavoriteDaoImpl.class);

	public FavoriteDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "FavoriteDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "FavoriteDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public int getFavoriteCount() {
		String sql = "select count(1) from favoriteTable";
		Cursor cursor = db.rawQuery(sql, null);
		// A count query returns a single row, so the getCount guard only matters if no row comes
		// back, in which case 0 is returned.
		cursor.moveToFirst();
		int count = 0;
		if (cursor.getCount() != 0) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	@Override
	public boolean selectFavorite(String productId) {
		String sql = "SELECT * FROM favoriteTable WHERE productId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { productId });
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
	public void insertFavorite(TSaveRecordData saveRecordData) {
		String sql = "replace into favoriteTable ( productId , productName , status , coverName ) values (?,?,?,?)";
		Object[] obj = { saveRecordData.bookId, saveRecordData.bookname,
				saveRecordData.status, saveRecordData.url };
		// Although the statement is REPLACE, this check means a product already stored keeps its
		// old name, status and cover. Calling this twice with the same bookId writes only once.
		if (!selectFavorite(saveRecordData.bookId)) {
			db.execSQL(sql, obj);
		}
	}

	@Override
	public void deleteFavorite(String productId) {
		String str = "DELETE FROM favoriteTable WHERE productId = ?";
		db.execSQL(str, new Object[] { productId });
	}

	@Override
	public void deleteFavorite() {
		String str = "DELETE FROM favoriteTable";
		db.execSQL(str);
	}

	@Override
	public TSaveRecordData[] selectFavoriteRow() {
		String sql = "SELECT * FROM favoriteTable";
		Cursor cursor = db.rawQuery(sql, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		// An empty table gives a zero-length array, not null.
		TSaveRecordData savelist[] = new TSaveRecordData[numRows];
		for (int i = 0; i < numRows; ++i) {
			TSaveRecordData row = new TSaveRecordData();
			// Columns are read by position from SELECT *, so this mapping (1 to bookname, 2 to
			// bookId, 3 to url, 4 to status) holds only for the table's current column order.
			row.bookname = cursor.getString(1);
			row.bookId = cursor.getString(2);
			row.url = cursor.getString(3);
			row.status = cursor.getString(4);
			savelist[i] = row;
			cursor.moveToNext();
		}
		cursor.close();
		return savelist;
	}
}
