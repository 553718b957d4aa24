/*
 * Lazily builds one instance of each of the seven DAO implementations and caches it in a static
 * field. Every getter is synchronized on the class, so two threads cannot both construct the same
 * DAO. The Context matters only on the first call for each DAO; later calls return the cached
 * object and ignore the argument. Each DAO extends BaseDao, so building one opens the database,
 * and the first getter to run may create the tables.
 */
package com.ts365.database;

import android.content.Context;
import android.util.Log;

import com.ts365.databaseImpl.DownLoadRecordDaoImpl;
import com.ts365.databaseImpl.FavoriteDaoImpl;
import com.ts365.databaseImpl.MainListDaoImpl;
import com.ts365.databaseImpl.PlayListDaoImpl;
import com.ts365.databaseImpl.SearchRecordDaoImpl;
import com.ts365.databaseImpl.UserDaoImpl;
import com.ts365.databaseImpl.VersionDaoImpl;

/**
 * 
 * 
 *          各数据库操作类的单例工厂
 */
public class DaoFactory {
	private final static String Tag = DaoFactory.class.getSimpleName();
	/**
	 * These caches live as long as the class stays loaded and are never reset here.
	 */
	private static VersionDao versionDao;
	private static DownLoadRecordDao downLoadRecordDao;
	private static FavoriteDao favoriteDao;
	private static MainListDao mainListDao;
	private static PlayListDao playListDao;
	private static UserDao userDao;
	private static SearchRecordDao searchRecordDao;

	private DaoFactory() {

	}

	public static synchronized VersionDao getVersionDao(Context context) {
		if (versionDao == null) {
			versionDao=new VersionDaoImpl(context);
		}
		return versionDao;
	}
	public static synchronized DownLoadRecordDao getDownLoadRecordDao(
			Context context) {
		// Logs every call, then notes whether it built a new instance or reused the cached one.
		Log.e(Tag,"getDownLoadRecordDao");
		if (downLoadRecordDao == null) {
			Log.e(Tag,"getDownLoadRecordDao downLoadRecordDao == null");
			downLoadRecordDao=new DownLoadRecordDaoImpl(context);
		}else {
			Log.e(Tag,"getDownLoadRecordDao downLoadRecordDao != null");
		}
		return downLoadRecordDao;
	}
	public static synchronized FavoriteDao getFavoriteDao(
			Context context) {
		if (favoriteDao == null) {
			favoriteDao=new FavoriteDaoImpl(context);
		}
		return favoriteDao;
	}
	public static synchronized MainListDao getMainListDao(
			Context context) {
		if (mainListDao == null) {
			mainListDao=new MainListDaoImpl(context);
		}
		return mainListDao;
	}
	public static synchronized PlayListDao getPlayListDao(
			Context context) {
		if (playListDao == null) {
			playListDao=new PlayListDaoImpl(context);
		}
		return playListDao;
	}
	public static synchronized UserDao getUserDao(
			Context context) {
		if (userDao == null) {
			userDao=new UserDaoImpl(context);
		}
		return userDao;
	}
	public static synchronized SearchRecordDao getSearchRecordDao(
			Context context) {
		if (searchRecordDao == null) {
			searchRecordDao=new SearchRecordDaoImpl(context);
		}
		return searchRecordDao;
	}
}
