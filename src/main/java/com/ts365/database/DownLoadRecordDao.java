/*
 * Abstract contract for the download-record table. DownLoadRecordDaoImpl, built by DaoFactory,
 * supplies the queries, and DBAdapter forwards each of its download calls here unchanged. The
 * constructor hands the shared file name and version to BaseDao, so building an implementation
 * opens the database and creates the tables if needed.
 */
package com.ts365.database;

import android.content.Context;

import com.ts365.data.TDownloadRecordData;

import java.util.List;

public abstract class DownLoadRecordDao extends BaseDao {

	public DownLoadRecordDao(Context context) {
		super(context);
	}

	public abstract boolean exsitDownLoaderRecordPId(String pid);

	public abstract boolean existDownLoderRecordAllBookID(String productId);

	public abstract boolean existDownLoderRecordAllFileID(String fileId);

	public abstract boolean existDownLoderRecordSingle(String productId);

	public abstract boolean existDownLoderRecord(String bookid);

	public abstract void insertDownloadRecord(TDownloadRecordData tDownloadRecordData);

	public abstract void upDateDownLoad(String fileId, int downState,
			double downData, int isAll);

	/**
	 * The two String-keyed overloads differ only in the extra icon state, URL and next file id.
	 * DBAdapter passes its arguments to both in the same order.
	 */
	public abstract void upDateDownLoad(String fileId, int downState,
			double downData, int isAll, int iconState, String url,
			String nextFileId);

	public abstract void upDateDownLoad(TDownloadRecordData tDownloadRecordData);

	public abstract void upDateDownLoadSingle(
			TDownloadRecordData tDownloadRecordData);

	public abstract void upDateDownLoadAll(
			TDownloadRecordData tDownloadRecordData);

	public abstract void finishUpDateDownLoadAll(
			TDownloadRecordData tDownloadRecordData);

	public abstract void deleteDownLoderFile(String fileIds);

	public abstract void deleteDownLoderByPid(String productId);

	public abstract void updateDownLoderByPid(String productId);

	public abstract void deleteDownLoderAllUnFinish(String fileIds);

	/**
	 * DBAdapter passes any fileId here unchecked, whereas for selectDownloadedRecordByFileId it
	 * filters out null or empty ids first.
	 */
	public abstract TDownloadRecordData selectDownloadRecordByFileId(String fileId);

	public abstract TDownloadRecordData selectDownloadedRecordByFileId(String fileId);

	public abstract List<TDownloadRecordData> selectDownloadRecord();

	public abstract List<TDownloadRecordData> selectDownloadRecordFinished();

	public abstract List<TDownloadRecordData> selectDownloadRecordUnfinished();

	public abstract List<TDownloadRecordData> selectDownloadRecordByPid(String productId);

	public abstract List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull();

	/**
	 * Both array-returning queries are reached from DBAdapter only when this DAO is set; otherwise
	 * the adapter returns null.
	 */
	public abstract TDownloadRecordData[] selectDownloadBookRow();

	public abstract TDownloadRecordData[] selectDownloadFileRow(String productId);

	public abstract void updateOffLineDownLoadRecord(String productId,
			String fileId);

}
