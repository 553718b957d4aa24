/*
 * Abstract BaseDao subclass whose implementations read and write one integer version number.
 */
package com.ts365.database;

import android.content.Context;

public abstract class VersionDao extends BaseDao{

	public VersionDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * @Description  抓取版本号
	 * */
	public abstract int getVersion(); 	
	
	/**
	 * @Description  寫入版本号
	 * */
	public abstract void setVersion(int version); 	
}
