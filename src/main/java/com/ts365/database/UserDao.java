/*
 * Defines the abstract user-id store on top of BaseDao; subclasses insert, read, delete and update
 * a user id string, passing their Context to BaseDao.
 */
package com.ts365.database;

import android.content.Context;

public abstract class UserDao extends BaseDao{

	public UserDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * @Description  插入userid
	 * */
	public abstract void insertUser(String userid); 	
	
	/**
	 * @Description  查询userid
	 * */
	public abstract String selectUser(); 
	
	/**
	 * @Description  刪除userid
	 * */
	public abstract void deleteUser(String userid); 
	
	/**
	 * @Description  更新userid
	 * */
	public abstract void updataUser(String userid);
}
