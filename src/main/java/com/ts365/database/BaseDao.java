/*
 * The DAO subclasses all pass the same file name and version to this SQLiteOpenHelper, so they
 * work on one database file. Construction opens the writable database at once. When the file is
 * new, onCreate builds all seven tables in one pass, and the if-not-exists clause makes a repeated
 * run harmless. onUpgrade only logs, so tables are never altered or dropped here. The exist
 * helpers probe a table by querying it and treat any exception as absence.
 */
package com.ts365.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ts365.logic.TagUtil;

/**
 * 对单个数据库处理的基类
 */
public class BaseDao extends SQLiteOpenHelper {
	private static final String Tag = TagUtil.getTag(BaseDao.class);
	// 数据库
	public SQLiteDatabase db;

	// 数据库名称
	public static final String NAME = "newhxz.db";

	// 数据库版本号
	public static final int VERSION = 1;


	/**
	 * Opening the database here means the first DAO constructed creates the file and runs
	 * onCreate. Later DAOs find the tables already present. Failures to open the database come out
	 * of the constructor as exceptions.
	 */
	public BaseDao(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		db = getWritableDatabase();
	}

	/**
	 * Every shown DAO subclass uses this constructor, so they all share NAME and VERSION. Raising
	 * VERSION makes SQLiteOpenHelper call onUpgrade, which leaves the schema untouched.
	 */
	public BaseDao(Context context) {
		this(context, NAME, null, VERSION);
	}

	/**
	 * Runs only when the database file has no schema version yet, that is, on first creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "<<<建立数据库>>>");
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "oldVersion:" + oldVersion + " , newVersion:" + newVersion);
	}

	/**
	 * SQLiteOpenHelper wraps onCreate in a transaction, so if any create statement throws, none of
	 * these tables is kept.
	 */
	private void createTables(SQLiteDatabase db) {
		// 建立各个表
		createDownLoad(db);
		createFavorite(db);
		createMainList(db);
		createPlayList(db);
		createUser(db);
		createVersion(db);
		createSearchRecord(db);
	}

	private void createDownLoad(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists downLoadTable (").append(
				"_id INTEGER PRIMARY KEY,");
		sb.append("productId TEXT,");
		sb.append("productName TEXT,");
		sb.append("volumenum TEXT,");
		sb.append("allkind INTEGER,");
		sb.append("fileName TEXT,");
		sb.append("fileId TEXT,");
		sb.append("prevOneFileid TEXT,");
		sb.append("nextOneFileid TEXT,");
		sb.append("authorName TEXT,");
		sb.append("alltime TEXT,");
		sb.append("coverName TEXT,");
		sb.append("downAllData TEXT,");
		// The declared type LONG holds no INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB, so SQLite
		// gives this column NUMERIC affinity. The total size in downAllData is TEXT.
		sb.append("downData LONG,");
		sb.append("iconState INTEGER,");
		sb.append("downState INTEGER,");
		sb.append("offLineCurrent INTEGER,");
		sb.append("nextFileId TEXT,").append("coverurl TEXT,")
				.append("downPath TEXT )");
		db.execSQL(sb.toString());

	}

	private void createFavorite(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists favoriteTable (").append(
				"_id INTEGER PRIMARY KEY,");
		sb.append("productName TEXT,");
		sb.append("productId TEXT,");
		sb.append("coverName TEXT,");
		sb.append("status TEXT )");
		db.execSQL(sb.toString());
	}

	private void createMainList(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists mainlistTable (").append(
				"_id INTEGER PRIMARY KEY,");
		sb.append("productName TEXT,");
		// In this table productId is INTEGER, while the other tables store productId as TEXT.
		sb.append("productId INTEGER,");
		sb.append("authorName TEXT,");
		sb.append("announcerName TEXT )");
		db.execSQL(sb.toString());
	}

	private void createPlayList(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists playRecordTable (").append(
				"_id INTEGER PRIMARY KEY,");
		sb.append("productName TEXT,");
		sb.append("productId TEXT,");
		sb.append("fileName TEXT,");
		sb.append("fileId TEXT,");
		sb.append("authorName TEXT,");
		sb.append("alltime TEXT,");
		sb.append("volumenum TEXT,");
		sb.append("playTime TEXT,");
		sb.append("coverName TEXT)");
		db.execSQL(sb.toString());
	}

	private void createUser(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// The leading spaces in the appended pieces keep the keywords apart. The result is: create
		// table if not exists userTable (_id INTEGER PRIMARY KEY,userID INTEGER).
		sb.append("create table if not exists").append(" userTable").append(
				" (").append("_id INTEGER PRIMARY KEY,");
		sb.append("userID INTEGER)");
		db.execSQL(sb.toString());
	}

	private void createVersion(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists").append(" versionTable").append(
				" (").append("_id INTEGER PRIMARY KEY,");
		sb.append("version INTEGER )");
		db.execSQL(sb.toString());
	}

	private void createSearchRecord(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists").append(" searchRecordTable")
				.append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("bookname TEXT)");
		db.execSQL(sb.toString());
	}

	private boolean existDownLoad(SQLiteDatabase db) {
		return exist("downLoadTable", db);
	}

	private boolean existMainList(SQLiteDatabase db) {
		return exist("mainlistTable", db);
	}

	private boolean existUser(SQLiteDatabase db) {
		return exist("userTable", db);
	}

	private boolean existVersion(SQLiteDatabase db) {
		return exist("versionTable", db);
	}

	private boolean existSearchRecord(SQLiteDatabase db) {
		return exist("searchRecordTable", db);
	}

	private boolean existFavorite(SQLiteDatabase db) {
		return exist("favoriteTable", db);
	}

	private boolean existPlayList(SQLiteDatabase db) {
		return exist("playRecordTable", db);
	}

	// 查询失败即认为表不存在
	private boolean exist(String tableName, SQLiteDatabase db) {
		// Any query that completes counts as present. An exception of any kind, not only a missing
		// table, is printed to standard error and gives false. For example, "favoriteTable" on a
		// database where onCreate has run yields true.
		boolean result = true;
		try {
			db.query(tableName, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
