/*
 * Holds the app's SQLite schema as string constants: seven tables, each with a CREATE TABLE IF NOT
 * EXISTS statement and a nested class that names the table and its columns. Each statement is
 * built by concatenating its nested class's column constants, so SQL and code share one spelling
 * per column. Because of IF NOT EXISTS, running a statement against an existing table is a no-op,
 * and columns added here never reach a table that already exists. Every table keys rows on
 * BaseColumns._ID, the "_id" column that Android cursor adapters look for.
 */
package com.ts365.database;

import android.provider.BaseColumns;

/**
 * All members are static constants built only from other constant Strings, so Java folds each
 * CREATE statement into one literal that callers inline at compile time; after renaming a column
 * here, every class that uses it must be recompiled.
 */
public class TableHelper {
	// favoriteTable
	public final static String CREATE_FAVORITE_TABLE = "create table if not exists favoriteTable ("
			+ Favorite.COLUMN_ID + " INTEGER PRIMARY KEY,"
			+ Favorite.COLUMN_PRODUCTNAME + " TEXT,"
			+ Favorite.COLUMN_PRODUCTID + " TEXT,"
			+ Favorite.COLUMN_COVERNAME + " TEXT,"
			+ Favorite.COLUMN_STATUS + " TEXT " + ")";

	/**
	 * The column constants appear in CREATE_FAVORITE_TABLE in the same order they are declared
	 * here.
	 */
	public final static class Favorite {
		/**
		 * The table name is also written as a literal inside CREATE_FAVORITE_TABLE, so the two
		 * must be changed together; the same holds for every TABLE constant below.
		 */
		public static final String TABLE = "favoriteTable";
		/**
		 * INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert that omits it
		 * gets the next id automatically.
		 */
		public static final String COLUMN_ID = BaseColumns._ID;
		public static final String COLUMN_PRODUCTNAME = "productName";// 产品名字
		public static final String COLUMN_PRODUCTID = "productId";// 产品id
		public static final String COLUMN_COVERNAME = "coverName";// 封面id
		public static final String COLUMN_STATUS = "status";// 状态
	}

	// playRecordTable
	public final static String CREATE_PLAYLIST_TABLE = "create table if not exists playRecordTable ("
			+ PlayList.COLUMN_ID
			+ " INTEGER PRIMARY KEY,"
			+ PlayList.COLUMN_PRODUCTNAME
			+ " TEXT,"
			+ PlayList.COLUMN_PRODUCTID
			+ " TEXT,"
			+ PlayList.COLUMN_FILENAME
			+ " TEXT,"
			+ PlayList.COLUMN_FILEID
			+ " TEXT,"
			+ PlayList.COLUMN_AUTHOR
			+ " TEXT,"
			+ PlayList.COLUMN_ALLTIME
			+ " TEXT,"
			+ PlayList.COLUMN_VOLUMENUM
			+ " TEXT,"
			+ PlayList.COLUMN_PLAYTIME
			+ " TEXT,"	
			+ PlayList.COLUMN_COVERNAME
			+ " TEXT" + ")";

	/**
	 * Every column besides _id is TEXT, so times such as alltime and playTime are stored as
	 * strings and compare lexically unless cast, e.g. "90" sorts after "100".
	 */
	public static class PlayList {
		public static final String TABLE = "playRecordTable";
		public static final String COLUMN_ID = BaseColumns._ID;
		public static final String COLUMN_PRODUCTNAME = "productName";// 产品名字
		public static final String COLUMN_PRODUCTID = "productId";// 产品id
		public static final String COLUMN_FILENAME = "fileName";// 文件名字
		public static final String COLUMN_FILEID = "fileId";// 文件id
		public static final String COLUMN_AUTHOR = "authorName";// 作者
		public static final String COLUMN_ALLTIME = "alltime";// 所有的时长
		public static final String COLUMN_VOLUMENUM = "volumenum";// 当前卷号
		public static final String COLUMN_PLAYTIME = "playTime";// 播放时长
		public static final String COLUMN_COVERNAME = "coverName";// 封面名字
	}

	// downLoadTable
	public final static String CREATE_DOWNLOAD_TABLE = "create table if not exists downLoadTable ("
			+ Download.COLUMN_ID
			+ " INTEGER PRIMARY KEY,"
			+ Download.COLUMN_PRODUCTID
			+ " TEXT,"			
			+ Download.COLUMN_PRODUCTNAME
			+ " TEXT,"
			+ Download.COLUMN_VOLUMENUM
			+ " TEXT,"
			+ Download.COLUMN_ALL
			+ " INTEGER,"
			+ Download.COLUMN_FILENAME
			+ " TEXT,"
			+ Download.COLUMN_FILEID
			+ " TEXT,"
			+ Download.COLUMN_PREVFILEID
			+ " TEXT,"
			+ Download.COLUMN_NEXTFILEID
			+ " TEXT,"
			+ Download.COLUMN_AUTHOR
			+ " TEXT,"
			+ Download.COLUMN_ALLTIME
			+ " TEXT,"
			+ Download.COLUMN_COVERNAME
			+ " TEXT,"
			+ Download.COLUMN_FILESIZE
			+ " TEXT,"
			+ Download.COLUMN_DOWNLOADSIZE
			+ " LONG,"
			+ Download.COLUMN_ICON_STATE
			+ " INTEGER,"
			+ Download.COLUMN_DOWNSTATE
			+ " INTEGER,"
			+ Download.COLUMN_OFFLINECURRENT
			+ " INTEGER,"
			+ Download.COLUMN_NEXTID
			+ " TEXT,"
			+Download.COLUMN_COVERURL
			
			+ " TEXT,"
			+ Download.COLUMN_URL			
			+ " TEXT )";

	/**
	 * Column order in CREATE_DOWNLOAD_TABLE differs from the order here (productId comes before
	 * productName), which matters only to code that reads columns by position.
	 */
	public final static class Download {
		public static final String TABLE = "downLoadTable";
		public static final String COLUMN_ID = BaseColumns._ID;
		public static final String COLUMN_PRODUCTNAME = "productName";// 产品名字
		public static final String COLUMN_PRODUCTID = "productId";// 产品id
		public static final String COLUMN_VOLUMENUM = "volumenum";// 卷号
		public static final String COLUMN_ALL = "allkind";// 所有的播放文件
		public static final String COLUMN_FILENAME = "fileName";// 文件名字
		public static final String COLUMN_FILEID = "fileId";// 文件id
		public static final String COLUMN_PREVFILEID = "prevOneFileid";// 上一个播放文件id
		public static final String COLUMN_NEXTFILEID = "nextOneFileid";// 下一个播放文件id
		public static final String COLUMN_AUTHOR = "authorName";// 作者
		public static final String COLUMN_ALLTIME = "alltime";// 所有的时长
		public static final String COLUMN_COVERNAME = "coverName";// 封面名字
		public static final String COLUMN_FILESIZE = "downAllData";// 所有的文件大小
		/**
		 * Declared LONG while downAllData is TEXT; LONG contains none of INT, CHAR, CLOB, TEXT,
		 * BLOB, REAL, FLOA or DOUB, so SQLite gives this column NUMERIC affinity, and the total
		 * and the downloaded count come back as different types.
		 */
		public static final String COLUMN_DOWNLOADSIZE = "downData";// 下载的大小
		public static final String COLUMN_ICON_STATE = "iconState";// 显示的下载按钮状态
		public static final String COLUMN_DOWNSTATE = "downState";
		public static final String COLUMN_OFFLINECURRENT = "offLineCurrent";// 当前播放的
		/**
		 * Separate from COLUMN_NEXTFILEID ("nextOneFileid"), so a read must use the same constant
		 * as the write that stored the value.
		 */
		public static final String COLUMN_NEXTID = "nextFileId";// 下次播放的文件Id
		public static final String COLUMN_COVERURL = "coverurl";
		public static final String COLUMN_URL = "downPath";
	}

	// mainlistTable
	public final static String CREATE_MAINLIST_TABLE = "create table if not exists mainlistTable ("
			+ Mainlist.COLUMN_ID
			+ " INTEGER PRIMARY KEY,"
			+ Mainlist.COLUMN_PRODUCTNAME
			+ " TEXT,"
			+ Mainlist.COLUMN_PRODUCTID
			+ " INTEGER,"			
			+ Mainlist.COLUMN_AUTHOR
			+ " TEXT,"
			+ Mainlist.COLUMN_ANNOUNCER
			+ " TEXT " + ")";

	public final static class Mainlist {
		public static final String TABLE = "mainlistTable";
		public static final String COLUMN_ID = BaseColumns._ID;
		public static final String COLUMN_PRODUCTNAME = "productName";// 产品名字
		/**
		 * Unlike the TEXT productId in the other tables, this one is INTEGER, so a string such as
		 * "42" is stored as the number 42.
		 */
		public static final String COLUMN_PRODUCTID = "productId";// 产品id
		public static final String COLUMN_AUTHOR = "authorName";// 作者
		public static final String COLUMN_ANNOUNCER = "announcerName";// 播放人
	}
	
	// versionTable
	public final static String CREATE_VERSION_TABLE = "create table if not exists versionTable ("
			+ Version.COLUMN_ID
			+ " INTEGER PRIMARY KEY,"						
			+ Version.COLUMN_VERSION
			+ " INTEGER " + ")";

	/**
	 * The schema allows any number of rows; nothing here limits versionTable to one.
	 */
	public final static class Version {
		public static final String TABLE = "versionTable";
		public static final String COLUMN_ID = BaseColumns._ID;							
		public static final String COLUMN_VERSION = "version";// 版本
	}
	
	// userTable
	public final static String CREATE_USER_TABLE = "create table if not exists userTable ("
			+ User.COLUMN_ID
			+ " INTEGER PRIMARY KEY,"
			+ User.COLUMN_USERID
			+ " INTEGER" + ")";

	public final static class User {
		public static final String TABLE = "userTable";
		public static final String COLUMN_ID = BaseColumns._ID;							
		public static final String COLUMN_USERID = "userID";// 用戶id
	}
	
	// searchRecordTable
	public final static String CREATE_SEARCHRECORD_TABLE = "create table if not exists searchRecordTable ("
			+ SearchRecord.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"						
			+ SearchRecord.COLUMN_BOOKNAME
			+ " TEXT" + ")";

	/**
	 * This is the only table declared with AUTOINCREMENT, so SQLite never hands out an id again
	 * after its search record is deleted, and ids increase with each insert.
	 */
	public final static class SearchRecord {
		public static final String TABLE = "searchRecordTable";
		public static final String COLUMN_ID = BaseColumns._ID;							
		public static final String COLUMN_BOOKNAME = "bookname";// 书籍名
	}
}
