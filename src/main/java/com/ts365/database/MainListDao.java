/*
 * Abstract lookup by integer id for the main-list table; building a subclass opens the shared
 * database.
 */
package com.ts365.database;

import android.content.Context;

public abstract class MainListDao extends BaseDao {

	public MainListDao(Context context) {
		super(context);
	}

	public abstract boolean selectMainlistById(int id);



}
