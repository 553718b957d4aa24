/*
 * Pages through search results for the keyword held in mTData, 20 rows per request.
 * getSearchResult drops the adapter and goes back to page 1. next asks for the following page, and
 * isSearching blocks overlapping requests. searchResultResponse either starts new data and a new
 * adapter or appends to the existing ones, adds the rows, and shows or hides the footer by
 * comparing nowPage with sumPage.
 */
package com.ts365.controller;

import android.content.Intent;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.data.TSearchResultData;
import com.ts365.net.protocol.SearchResultCallback;
import com.ts365.net.protocol.SearchResultConn;

/**搜索结果页List
 */
public abstract class SearchResultFunc extends BaseActivity implements SearchResultCallback {
	public TSearchResultData searchResultData = null;
	public ProductListAdapter adapter = null;
	protected boolean isSearching = false;
	/**
	 * 获取搜索结果
	 */
	public void getSearchResult() {
		showLoadingBar(true, "");
		// Clearing the adapter makes the next response start a new list instead of appending to
		// the old one.
		if(adapter != null)
			adapter = null;
		pageNum = 1;
		getSearchResultData(mTData.getSearchKeyWord(), pageNum);
	}

	/**获取服务器的搜索结果
	 * @param String keyWord 	关键词
	 * @param int pageNum 		页数
	 */
	public void getSearchResultData(String keyWord, int pageNum) {
		String countNum = "20";
		SearchResultConn.getInstance().getSearchResultList(keyWord,
				pageNum + "", countNum, this, isWifi(this));
	}

	/**listview到底部的下一页
	 */
	public boolean next() {
		// searchResultData must already hold a first response. Example: pageNum 2 and sumPage 2
		// make pageNum 3, which is over the limit, so it goes back to 2 with a bottom toast. Both
		// branches return true; only a busy call returns false.
		if(!isSearching) {
			isSearching = true;
			pageNum++;
			if (pageNum <= searchResultData.sumPage) {
				addFooter();
				getSearchResultData(mTData.getSearchKeyWord(), pageNum);
				return true;
			} else {
				pageNum--;
				isSearching = false;
				gotoToast(this, "已加载至底部");
				cancelFooterView();
				return true;
			}
		} else {
			gotoToast(this, "正在加载,请稍候...");
		}
		return false;
	}

	/** 进入书籍具体信息
	 * @param int position		书本索引
	 */
	public void gotoProduct(int position)
	{
		// A position equal to searchResultData.count opens nothing; any other position indexes
		// bookInfos directly.
		if(searchResultData.count != position){
			Intent i = new Intent(this, com.ts365.ui.Product.class);
			i.putExtra("bookid", searchResultData.bookInfos[position].id);
			// REORDER_TO_FRONT brings an existing Product activity forward instead of stacking a
			// new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}

	/**
	 * synchronized on the activity, so two responses cannot interleave their appends to the same
	 * data and adapter.
	 */
	@Override
	public synchronized void searchResultResponse(TSearchResultData TResponse,
			boolean isTimeOut) {
		hideLoadingBar();
		// The flag is cleared before the failure check, so next can be called again after a failed
		// page.
		if (isSearching) {
			isSearching = false;
		}
		if (TResponse == null || isTimeOut) {
			return;
		}

		// A null adapter marks the first page after getSearchResult, so the response replaces
		// searchResultData instead of being appended.
		if (adapter == null) {
			searchResultData =TResponse;
			adapter = new ProductListAdapter(mApplication, this,false);
		} else {
			searchResultData.addList(TResponse);
		}
		// Only this response's rows are added, so appended pages do not repeat earlier rows.
		for (int i = 0; i < TResponse.count; i++) {

			adapter.addItem(TResponse.bookInfos[i].title, 
							getResources().getString(R.string.author) + TResponse.bookInfos[i].author,
							getResources().getString(R.string.audio) + TResponse.bookInfos[i].announcer,
							TResponse.bookInfos[i].cover);
		}
		adapter.notifyDataSetChanged();
		if (TResponse.nowPage == 1 || TResponse.nowPage == 0 || TResponse.sumPage == 0) {
			updateSearchResult(adapter);
		}
		if (TResponse.sumPage == 1) {
			cancelFooterView();
		}
		// The footer stays while pages remain: nowPage 1 of sumPage 3 adds it, and nowPage 3 of 3
		// removes it.
		if (TResponse.nowPage < TResponse.sumPage) {
			addFooter();
		} else {
			cancelFooterView();
		}

		updateSearchResult(adapter);
	}

	/**
	 * The last page number requested. It starts at 1 and next raises it by one before each fetch.
	 */
	private int pageNum = 1;

	public abstract void updateSearchResult(ProductListAdapter adapter);

	public abstract void addFooter();

	public abstract void cancelFooterView();
}
