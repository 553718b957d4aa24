/*
 * Backs a ranked or topic book list screen: it reads the list id and title from the launching
 * Intent and requests pages of 20 books from TopicListConn, with this class as callback. The first
 * response creates the ProductListAdapter and keeps its data in topicListData; later responses are
 * appended to both. The subclass receives the adapter through updateProductList on the first page,
 * and gotoProduct opens the chosen book.
 */
package com.ts365.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.data.TTopicListData;
import com.ts365.net.protocol.TopicListCallback;
import com.ts365.net.protocol.TopicListConn;
import com.ts365.ui.Product;

public abstract class RankListFunc extends BaseActivity implements TopicListCallback{
	public String mProductTitle = "";
	public String mProductListID = "";

	public TTopicListData topicListData = null;
	
	private ProductListAdapter adapter = null;  
	
	private int pageNum = 1;

	
	/**
	 * 获取上一页面数据
	 */
	public void getID_Title() {
		Intent intent = getIntent();
		mProductListID = intent.getStringExtra("productListID");
		mProductTitle = intent.getStringExtra("productListTitle");
	}

	public void getRankList(){
		showLoadingBar(true, "");
		Intent intent = getIntent();
		mProductListID = intent.getStringExtra("productListID");
		mProductTitle = intent.getStringExtra("productListTitle");

		gotoGetProductList();
	}
	
	public abstract void updateProductList(ProductListAdapter adapter);

	private void gotoGetProductList() {

		// Integer.valueOf throws NumberFormatException when productListID is null or not numeric;
		// pageNum never changes in this class, so page 1 is always requested.
		TopicListConn.getInstanct().getTopicListData(
				Integer.valueOf(mProductListID), 20, pageNum,
				this, isWifi(this,false));
	}
	
	
	public void gotoProduct(int position){
		// A position equal to count is ignored.
		if(topicListData.count!=position){
			Intent mIntent = new Intent(this, Product.class);
			mIntent.putExtra("bookid", topicListData.books[position].id);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
		}
	}

	@Override
	public void topicListResponse(TTopicListData data, boolean isOverTime) {
		hideLoadingBar();
		
		if (!isOverTime && data != null) {
			
			// A null adapter marks the first response.
			if(adapter == null){
				topicListData =data;
				adapter = new ProductListAdapter(mApplication, this, false);
			}else{
				topicListData.addList(data);
			}
			
			for (int i = 0; i < data.count; i++) {					
					// Builds a label such as "12集", with "全" appended when the book's state is
					// "已完结".
					String mBookNum = data.books[i].count + "集";
					if (TextUtils.equals(data.books[i].state, "已完结")) {
						mBookNum += "全";					
					}
					boolean isUpdate = false;
					if (TextUtils.equals(data.books[i].update, "true")) {
						isUpdate = true;
					}
					
					adapter.addItem(data.books[i].title, 
							getResources().getString(R.string.author)+data.books[i].author,
							getResources().getString(R.string.audio)+ data.books[i].announcer, 
							mBookNum, data.books[i].cover, isUpdate);
			}
			
			// Only the first page hands the adapter to the subclass; later pages rely on the
			// refresh below.
			if (data.nP == 1) {
				updateProductList(adapter);
			}
			if (data.sP == 1) {
			}
			
			adapter.notifyDataSetChanged();
		} else {
			showLoadingBar(false, "");
		}
	
		
	}
	
	
}
