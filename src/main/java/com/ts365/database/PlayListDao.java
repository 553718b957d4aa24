/*
 * Abstract contract for the play-record table, implemented by PlayListDaoImpl and reached through
 * DBAdapter. Construction opens the shared database via BaseDao.
 */
package com.ts365.database;

import android.content.Context;

import com.ts365.data.TPlayRecordData;

public abstract class PlayListDao extends BaseDao {

	public PlayListDao(Context context) {
		super(context);
	}

	public abstract int getPlayCount();

	/**
	 * Returns a single record. DBAdapter returns null for this lookup when the DAO is not yet set,
	 * but calls getPlayRecordByFileId without that guard.
	 */
	public abstract TPlayRecordData getPlayRecord(String bookId);

	public abstract TPlayRecordData getPlayRecordByFileId(String fileId);

	public abstract boolean selectPlayRecord(String pId);

	public abstract void insertPlayRecord(TPlayRecordData playData);

	public abstract void deletePlayRecord(String productId);

	public abstract void deletePlayRecord();

	public abstract TPlayRecordData[] selectPlayRecordRow();

	public abstract void updatePlayRecordThePlaytime(String fileid);


}
