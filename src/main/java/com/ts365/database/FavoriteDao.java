/*
 * Abstract operations on the favorite table, implemented by FavoriteDaoImpl. The constructor opens
 * the shared database through BaseDao. deleteFavorite comes in a by-product-id form and a
 * no-argument form.
 */
package com.ts365.database;

import android.content.Context;

import com.ts365.data.TSaveRecordData;

public abstract class FavoriteDao extends BaseDao {

	public FavoriteDao(Context context) {
		super(context);
	}

	public abstract int getFavoriteCount();

	public abstract boolean selectFavorite(String productId);

	public abstract void insertFavorite(TSaveRecordData savedata);

	public abstract void deleteFavorite(String productId);

	public abstract void deleteFavorite();

	public abstract TSaveRecordData[] selectFavoriteRow();

}
