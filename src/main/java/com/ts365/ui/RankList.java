/*
 * Shows one chart's books. onCreate binds the views, then asks the inherited getRankList for the
 * list. The built adapter arrives through the updateProductList override, where tapping a row
 * opens that book by its position. The title comes from mProductTitle, and both the back button
 * and the back key leave through gotoBack.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.controller.RankListFunc;

/** 榜单节点: the books of one chart, opened from the book room outside the tabs */
public class RankList extends RankListFunc {

	private ListView mList = null;
	private TextView mTitle = null;
	private Button mBack = null;

	/**
	 * Registers this screen with the inherited addView under its simple class name, at
	 * construction and so before onCreate.
	 */
	public RankList() {
		addView(RankList.class.getSimpleName(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranklist);
		this.getWindow().setBackgroundDrawable(null);
		init();
		// init runs first so that mList and the loading view exist when the list request reports
		// back.
		getRankList();
		mTitle.setText(mProductTitle);
	}

	private void init() {
		mList = (ListView) findViewById(R.id.RankList);
		mTitle = (TextView) findViewById(R.id.Title);
		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBack(RankList.this);
			}
		});
		setLoadingView(findViewById(R.id.recommend_loadingbar), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only while no list has arrived.
				if (topicListData == null) {
					getRankList();
				}
			}
		});
	}

	@Override
	public void updateProductList(ProductListAdapter adapter) {
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoProduct(position);
			}
		});
	}

	/**
	 * Consumes the back key, so gotoBack rather than the default finish decides where to go.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack(this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
