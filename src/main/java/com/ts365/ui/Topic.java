/*
 * Activity showing one topic's product list, driven by TopicFunc. onCreate wires the list with a
 * "see more" footer, then requests the topic data; updateTopicList later supplies the title and
 * adapter. Scrolling to the bottom asks next() for more and drops the footer once next() returns
 * false, and cancelFooterView drops it too. The loading view's retry refetches only while the data
 * manager holds no topic list.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.controller.TopicFunc;

/** 推荐（topic）节点 */
public class Topic extends TopicFunc {

	private static String Tag = Topic.class.getSimpleName();

	private ListView mList = null;
	private TextView mTitle = null;
	private Button mBack = null;
	public View mMore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic);
		this.getWindow().setBackgroundDrawable(null);
		init();
		getTopicData();
	}

	private void init() {
		mList = (ListView) findViewById(R.id.TopicList);
		// The footer is added before any adapter is set, since older ListView versions accept
		// footers only before setAdapter.
		mList.addFooterView(initFooterView());
		mList.setOnScrollListener(new onScollerDownList());
		mTitle = (TextView) findViewById(R.id.Title);
		TopicOnClickListener mTopicOnClickListener = new TopicOnClickListener();
		mBack = (Button) findViewById(R.id.LeftButton);

		mBack.setOnClickListener(mTopicOnClickListener);
		setLoadingView(findViewById(R.id.recommend_loadingbar), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry refetches only while no topic list has arrived, so a tap after loading
				// does nothing.
				if (mDataManager.getTopicAudioListData() == null) {
					getTopicData();
				}
			}
		});
	}

	private View initFooterView() {
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}

	@Override
	public void updateTopicList(ProductListAdapter listAdapter) {

		mTitle.setText(mTopicTitle);
		mTitle.requestFocus();

		mList.setAdapter(listAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(Tag, "mTData.getmCurrentIndexStr() = " + mTData.getmCurrentIndexStr());
				// Rows open a product only when mTData's current index string is "RECOMMEND". The
				// last position is skipped while the footer is present because that row is the
				// footer, not a product.
				if (TextUtils.equals(mTData.getmCurrentIndexStr(), "RECOMMEND")) {
					if (mList.getFooterViewsCount() <= 0 || position != mList.getCount() - 1) {
						getProductInfo(position);
					}
				}
			}
		});

	}

	class TopicOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LeftButton:
				back();
				break;
			}
		}
	}

	class onScollerDownList implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The last position includes the footer, so this fires when the footer scrolls fully
			// into view and scrolling stops.
			if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && view.getLastVisiblePosition() == view.getCount() - 1) {
				// A false result from next() is taken as no further data, so the footer is removed
				// and the end-of-list toast shown.
				if (!next()) {
					mList.removeFooterView(mMore);
					gotoToast(Topic.this, "已加载到底部。");
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	@Override
	public void cancelFooterView() {
		mList.removeFooterView(mMore);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.e(Tag, "onKeyDown KEYCODE_BACK");
			back();
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


	}
}
