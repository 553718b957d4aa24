/*
 * Fetches hot search keywords for the subclass to show, and starts searches. gotoSearch stores the
 * keyword in mTData, records it through DBAdapter, and then opens SearchResult.
 */
package com.ts365.controller;

import android.widget.SimpleAdapter;

import com.ts365.data.TSearchData;
import com.ts365.database.DBAdapter;
import com.ts365.net.protocol.SearchCallback;
import com.ts365.net.protocol.SearchConn;
import com.ts365.ui.SearchResult;

/**搜索首页
 */
public abstract class SearchFunc extends BaseActivity implements
		SearchCallback {
	public TSearchData data = null;
	private SimpleAdapter keyAdapter;
	private int mIndex = 0;

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	/**
	 * 获取搜索热词
	 */
	public void getSearchData() {
		showLoadingBar(true, "");
		SearchConn.getInstance().getSearchData(this, isWifi(this));
	}

	/**
	 * 搜索
	 * @param content		搜索内容
	 */
	public void gotoSearch(String content) {
		// Only the exact empty string is rejected; a string of spaces passes and is stored and
		// recorded.
		if(content.equals("")) {
			gotoToast(this, "搜索内容不能为空。请重新输入");
		} else {
			mTData.setSearchKeyWord(content);
			DBAdapter.getInstance().insertSearchRecord(content);
			gotoIntent(getApplicationContext(), SearchResult.class);
		}
	}

	@Override
	public void searchResponse(TSearchData TResponse, boolean isTimeOut) {
		hideLoadingBar();
		// On a null result or a timeout, the bar is shown again through showLoadingBar(false, "")
		// and no keywords reach updateSearch.
		if (TResponse == null || isTimeOut) {
			showLoadingBar(false, "");
			return;
		}

		updateSearch(TResponse.keys);

	}

	public abstract void updateSearch(String[] keys);

}
