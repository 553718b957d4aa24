/*
 * Loads a topic's book list page by page, 20 books per page, into data and an adapter held by
 * mDataManager. getTopicData reads the topic id from the launching intent and asks for page 1, and
 * next() asks for the following page while pages remain. topicListResponse either replaces the
 * data and adapter (on page 1) or appends to them, then adds one row per book. It posts messages
 * to myHandler so that the subclass updates the list and footer through updateTopicList and
 * cancelFooterView.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.data.TTopicListData;
import com.ts365.net.protocol.TopicListCallback;
import com.ts365.net.protocol.TopicListConn;
import com.ts365.ui.Product;
import com.ts365.ui.Topic;

/**
 * TopicActivity基类
 ****/
public abstract class TopicFunc extends BaseActivity implements
		TopicListCallback {

	public static final int FAILGETDATA = 1;
	public static final int SUCCESSGETDATA = 2;
	public static final int UPDATECOVER = 3;
	public static final int CANCELFOOTERVIEW = 4;
	private static String Tag = Topic.class.getSimpleName();
	public String mTopicTitle = null;
	public String mTopicID = null;
	/**
	 * 1-based number of the last page requested; next() advances it.
	 */
	private int pageNum = 1;

	public abstract void cancelFooterView();

	public abstract void updateTopicList(ProductListAdapter productListAdapter);

	public void getTopicData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mTopicTitle = bundle.getString("topicname");
			mTopicID = bundle.getString("topicid");
			Log.e(Tag, "mTopicID = " + mTopicID);
			getTopicListData();
		}
	}

	/*****
	 * get topic data
	 *****/
	public void getTopicListData() {
		showLoadingBar(true, "");
		// mTopicID must be a numeric string for Integer.valueOf.
		TopicListConn.getInstanct().getTopicListData(Integer.valueOf(mTopicID),
				20, pageNum, this, isWifi(this, false));
	}

	// 下一页
	public boolean next() {
		boolean isSuccess = false;
		// pageNum is raised before the check. From 2 with sP 3, it becomes 3 and that page is
		// requested; from 3, it becomes 4 and false is returned with no request.
		if (++pageNum <= mDataManager.getTopicAudioListData().sP) {
			TopicListConn.getInstanct().getTopicListData(
					Integer.valueOf(mTopicID), 20, pageNum, this,
					isWifi(this, false));
			isSuccess = true;
		}
		return isSuccess;
	}

	/*****
	 * 是否增加footView
	 *****/
	public boolean addFooter(int sumPage) {
		// Only a total of exactly one page returns false; 0 or any other count returns true.
		return sumPage != 1 ? true : false;
	}

	// 打开所点击图书的详情页
	public void getProductInfo(int position) {
		if (isWifi(this)) {
			Intent intent = new Intent(this, Product.class);
			Log.e(Tag,
					"mDataManager.getTopicAudioListData().books.length = "
							+ mDataManager.getTopicAudioListData().books.length);
			intent.putExtra("bookid",
					mDataManager.getTopicAudioListData().books[position].id);
			startActivity(intent);
		}
	}

	/****
	 * 专题返回数据
	 ***/
	@Override
	public void topicListResponse(TTopicListData data, boolean isTimeOut) {
		if (isActivityShow()) {
			// Answers that arrive while the activity is not shown are ignored. A timeout, null
			// data or an empty page all count as a failure.
			if (isTimeOut || data == null || data.count == 0) {
				myHandler.sendEmptyMessage(FAILGETDATA);
			} else {
				if (data.nP == 1) {
					// Page 1 replaces any earlier data and creates a new adapter, so rows from a
					// previous load are not kept.
					mDataManager.setTopicAudioListData(data);
					mDataManager
							.setTopicAudioListAdapter(new ProductListAdapter(
									mApplication, this, false));
				} else {

					mDataManager.getTopicAudioListData().addList(data);

				}

				for (int i = 0; i < data.count; i++) {
					// The row label is the episode count followed by 集, with 全 appended when the
					// state is 已完结.
					String bookNum = data.books[i].count + "集";
					if (TextUtils.equals(data.books[i].state, "已完结")) {
						bookNum = bookNum + "全";
					}
					boolean isUpdate = TextUtils.equals(data.books[i].update,
							"true") ? true : false;
					mDataManager
							.getTopicAudioListAdapter()
							.addItem(
									data.books[i].title,
									getResources().getString(R.string.author)
											+ data.books[i].author,
									getResources().getString(R.string.audio)
											+ data.books[i].announcer, bookNum,
									data.books[i].cover, isUpdate);
				}
				// Only the first page hands the adapter to the subclass; later pages reach the
				// screen through the notify below.
				if (data.nP == 1) {
					myHandler.sendEmptyMessage(SUCCESSGETDATA);
				}
				if (data.sP == 1) {

					myHandler.sendEmptyMessage(CANCELFOOTERVIEW);

				}

				mDataManager.getTopicAudioListAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * view work in handleMessage runs on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILGETDATA:
				showLoadingBar(false, "");
				break;
			case SUCCESSGETDATA:
				hideLoadingBar();
				updateTopicList(mDataManager.getTopicAudioListAdapter());
				break;
			case CANCELFOOTERVIEW:
				cancelFooterView();
				break;
			default:
				break;
			}
		}
	};
}
