/*
 * Abstract contract for the search-record table. DBAdapter calls every method except insertRecord,
 * and getSearchRecord returns a Cursor that the caller owns.
 */
package com.ts365.database;

import android.content.Context;
import android.database.Cursor;

public abstract class SearchRecordDao extends BaseDao {

	public SearchRecordDao(Context context) {
		super(context);
	}

	public abstract Cursor getSearchRecord();

	public abstract void insertRecord(String bookName);

	public abstract void insertRecordNotOver10(String bookName);

	public abstract void deleteRecord(String name);

	public abstract void deleteAllRecord();

}
