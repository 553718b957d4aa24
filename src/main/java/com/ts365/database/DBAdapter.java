/*
 * Keeps one lazily created adapter in front of the seven table DAOs. onCreate(Context) must run
 * first: it takes every DAO from DaoFactory, whose cached instances are also shared with any other
 * caller of the factory. Each data method passes its arguments unchanged to one DAO method and
 * returns that method's result. Only some methods guard against a DAO that is still null,
 * returning null or false or doing nothing. The others throw NullPointerException if used before
 * onCreate.
 */
package com.ts365.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TSaveRecordData;
import com.ts365.logic.TagUtil;

import java.util.List;

public class DBAdapter {

	private static final String Tag = TagUtil.getTag(DBAdapter.class);
	// 单例
	private static DBAdapter instance = null;
	/**
	 * Each DAO field is null until onCreate fills it, and afterwards it points to the object
	 * cached in DaoFactory.
	 */
	private  FavoriteDao favoriteDao;
	private  VersionDao versionDao;
	private  MainListDao mainListDao;
	private  PlayListDao playListDao;
	private  UserDao userDao;
	private  DownLoadRecordDao downLoadRecordDao;
	private SearchRecordDao searchRecordDao;

	/**
	 * 
	 * @return 返回当前的DBAdapter实例
	 */
	public static DBAdapter getInstance() {
		// Lazy creation with no lock: the first call builds the instance and later calls return
		// the same one.
		if (instance == null)
			instance = new DBAdapter();

		return instance;
	}

	private DBAdapter() {

	}

	/**
	 * 
	 * [开启数据库]
	 * 
	 */
	public void onCreate(Context context) {
		Log.e(Tag, "开启数据库...");
		// Constructing each DAO opens the database, so whichever factory getter builds the first
		// DAO triggers table creation. Calling onCreate again, even with another Context, gets
		// back the same cached DAOs.
		userDao=DaoFactory.getUserDao(context);
		searchRecordDao=DaoFactory.getSearchRecordDao(context);
		downLoadRecordDao=DaoFactory.getDownLoadRecordDao(context);
		favoriteDao=DaoFactory.getFavoriteDao(context);
		mainListDao=DaoFactory.getMainListDao(context);
		playListDao=DaoFactory.getPlayListDao(context);
		versionDao=DaoFactory.getVersionDao(context);
		Log.e(Tag, "开启数据库完毕...");
		
	}


	/**
	 * 
	 * [关闭数据库]
	 * 
	 */
	public void onClose() {
		// Only logs: the DAO fields and their open databases are left as they are.
		Log.e(Tag, "关闭数据库...");
		
	}

	public int getFavoriteCount() {
		// There is no null check here, so a call before onCreate throws NullPointerException.
		return favoriteDao.getFavoriteCount();
	}

	/**
	 * 选择一条收藏记录
	 * 
	 * @param productId
	 * @return
	 */
	public boolean selectFavorite(String productId) {
		return favoriteDao.selectFavorite(productId);
	}

	public int getPlayCount() {
		return playListDao.getPlayCount();
	}

	public TPlayRecordData getPlayRecord(String bookID) {
		// Returns null before onCreate instead of throwing.
		if (playListDao == null)
			return null;
		return playListDao.getPlayRecord(bookID);
	}

	public TPlayRecordData getPlayRecordByFileId(String fileId) {
		return playListDao.getPlayRecordByFileId(fileId);
	}

	/**
	 * 选择一条播放记录
	 * 
	 * @param pId
	 * @return
	 */
	public boolean selectPlayRecord(String pId) {
		// Stays false when the DAO is not yet set.
		boolean result = false;
		if (playListDao != null){
			result=playListDao.selectPlayRecord(pId);
		}
		return result;
	}

	public boolean exsitDownLoaderRecordPId(String productId) {
		// Passes the call straight through without a null check, like the other download lookups
		// that follow.
		return downLoadRecordDao.exsitDownLoaderRecordPId(productId);
	}

	/**
	 * 
	 * 是否存在下载的数据
	 * 
	 */
	public boolean existDownLoderRecordAllBookID(String productId) {
		return downLoadRecordDao.existDownLoderRecordAllBookID(productId);
	}

	public boolean existDownLoderRecordSingle(String productId) {
		return downLoadRecordDao.existDownLoderRecordSingle(productId);
	}

	public boolean existDownLoderRecordAllFileID(String fileId) {
		return downLoadRecordDao.existDownLoderRecordAllFileID(fileId);
	}

	public boolean existDownLoderRecord(String fileId) {
		return downLoadRecordDao.existDownLoderRecord(fileId);
	}

	public boolean selectMainlistById(int id) {
		// Takes the integer id that mainlistTable's INTEGER productId column suits.
		return mainListDao.selectMainlistById(id);
	}

	public String selectUser() {
		return userDao.selectUser();
	}

	public void insertUser(String userID) {
		userDao.insertUser(userID);
	}

	public void updataUser(String userID) {
		userDao.updataUser(userID);
	}

	public void deleteUser(String userid) {
		userDao.deleteUser(userid);
	}

	/**
	 * 收藏一个
	 * 
	 * @param savedata
	 */
	public void insertFavorite(TSaveRecordData savedata) {
		favoriteDao.insertFavorite(savedata);
	}

	public void insertPlayRecord(TPlayRecordData playData) {
		playListDao.insertPlayRecord(playData);
	}

	public void updatePlayRecordThePlaytime(String fileid) {
		playListDao.updatePlayRecordThePlaytime(fileid);
	}

	/**
	 * 
	 * 数据库加入一条正在下载的数据信息
	 * 
	 * @param downloaddata
	 *            下载的数据信息
	 */
	public void insertDownloadRecord(TDownloadRecordData downloaddata) {
		downLoadRecordDao.insertDownloadRecord(downloaddata);
	}

	/**
	 * 更新下载列表中的数据
	 * 
	 * @param fileId
	 *            下载文件id
	 * @param downState
	 *            下载状态
	 * @param downData
	 *            文件下载大小
	 * @param isAll
	 *            是否全书下载
	 * @param iconState
	 *            下载状态
	 * @param url
	 *            音频下载http地址
	 * @param nextFileId
	 *            下一个fileid
	 */
	public void upDateDownLoad(String fileId, int downState, double downData,
			int isAll, int iconState, String url, String nextFileId) {
		// The arguments pass in the same order to the DAO's seven-argument overload. The
		// four-argument form below maps to the DAO's shorter overload.
		downLoadRecordDao.upDateDownLoad( fileId,downState,downData,isAll,iconState,url
				, nextFileId);
	}

	public void upDateDownLoad(String fileId, int downState, double downData,
			int isAll) {
		downLoadRecordDao.upDateDownLoad(fileId, downState,downData,isAll);
	}

	public void upDateDownLoad(TDownloadRecordData downloaddata) {
		downLoadRecordDao.upDateDownLoad(downloaddata);
	}

	public void upDateDownLoadSingle(TDownloadRecordData downloaddata) {
		downLoadRecordDao.upDateDownLoadSingle(downloaddata);
	}

	public void upDateDownLoadAll(TDownloadRecordData downloaddata) {
		downLoadRecordDao.upDateDownLoadAll(downloaddata);
	}

	public void finishUpDateDownLoadAll(TDownloadRecordData downloaddata) {
		downLoadRecordDao.finishUpDateDownLoadAll(downloaddata); 
	}

	public void deleteFavorite(String productId) {
		favoriteDao.deleteFavorite(productId);
	}

	public void deleteFavorite() {
		favoriteDao.deleteFavorite();
	}
	public void deletePlayRecord(String productId) {
		playListDao.deletePlayRecord(productId);
	}

	public void deletePlayRecord() {
		playListDao.deletePlayRecord();
	}
	/**
	 * 
	 * 删除下载记录
	 * 
	 * @param fileIds
	 */
	public void deleteDownLoderFile(String fileIds) {
		downLoadRecordDao.deleteDownLoderFile(fileIds);
	}

	public void deleteDownLoderByPid(String productId) {
		downLoadRecordDao.deleteDownLoderByPid(productId);
	}

	public void updateDownLoderByPid(String productId) {
		downLoadRecordDao.updateDownLoderByPid(productId);
	}

	public void deleteDownLoderAllUnFinish(String fileIds) {
		downLoadRecordDao.deleteDownLoderAllUnFinish(fileIds);
	}


	public TSaveRecordData[] selectFavoriteRow() {
		// Returns null, not an empty array, before onCreate, so callers must check for null.
		if (favoriteDao != null)
			return favoriteDao.selectFavoriteRow();
		return null;
	}

	public TPlayRecordData[] selectPlayRecordRow() {
		if (playListDao != null)
			return playListDao.selectPlayRecordRow();
		return null;
	}

	public TDownloadRecordData selectDownloadRecordByFileId(String fileId) {
		return downLoadRecordDao.selectDownloadRecordByFileId(fileId);
	}

	public TDownloadRecordData selectDownloadedRecordByFileId(String fileId) {
		// A null or empty fileId returns null without touching the database, because
		// TextUtils.isEmpty treats both alike.
		if (TextUtils.isEmpty(fileId))
			return null;
		return downLoadRecordDao.selectDownloadedRecordByFileId(fileId);
	}

	public List<TDownloadRecordData> selectDownloadRecord() {
		return downLoadRecordDao.selectDownloadRecord();
	}

	public List<TDownloadRecordData> selectDownloadRecordFinished() {
		return downLoadRecordDao.selectDownloadRecordFinished();
	}

	public List<TDownloadRecordData> selectDownloadRecordUnfinished() {
		// Returns null, not an empty list, when the DAO is not set.
		if (downLoadRecordDao != null)
			return downLoadRecordDao.selectDownloadRecordUnfinished();
		return null;
	}

	public List<TDownloadRecordData> selectDownloadRecordByPid(String productId) {
		return downLoadRecordDao.selectDownloadRecordByPid(productId);
	}

	public List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull() {
		if (downLoadRecordDao != null)
			return downLoadRecordDao.selectDownloadRecordDownSizeNotNull();
		return null;
	}

	public TDownloadRecordData[] selectDownloadBookRow() {
		if (downLoadRecordDao != null)
			return downLoadRecordDao.selectDownloadBookRow();
		return null;
	}
	public TDownloadRecordData[] selectDownloadFileRow(String productId) {
		if (downLoadRecordDao != null)
			return downLoadRecordDao.selectDownloadFileRow(productId);
		return null;
	}

	public void updateOffLineDownLoadRecord(String productId,String fileId) {
		// Does nothing when called before onCreate.
		if(downLoadRecordDao != null)
			downLoadRecordDao.updateOffLineDownLoadRecord( productId, fileId);
	}

	
	public void setVersion(int version) {
		versionDao.setVersion(version);
	}

	public int getVersion() {
		return versionDao.getVersion();
	}

	public Cursor getSearchRecord() {
		// Hands back the DAO's Cursor without closing it, so the caller owns it.
		return searchRecordDao.getSearchRecord();
	}
	public void insertSearchRecord(String bookName) {
		// Routes to insertRecordNotOver10, not to the plain insertRecord that SearchRecordDao also
		// declares.
		searchRecordDao.insertRecordNotOver10(bookName);
	}
	public void deleteSearchRecord(String name) {
		searchRecordDao.deleteRecord(name);
	}

	
	public void deleteAllSearchRecord() {
		searchRecordDao.deleteAllRecord();
	}

}
