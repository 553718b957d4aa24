/*
 * Shows a discussion thread with an input box. getDiscuss loads comments, and the superclass
 * delivers the adapter through updateDiscussData. Reaching the bottom while scrolling asks
 * gotoNext for another page, guarded by the inherited bLoading flag. The superclass adds or
 * removes the "see more" footer through addFooterView and cancelFooterView. The send button passes
 * the typed text to gotoDiscuss, and updateDiscusstResultData reloads the whole list through
 * getDiscuss.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.DiscussListAdapter;
import com.ts365.controller.DiscussFunc;

public class Discuss extends DiscussFunc implements OnClickListener {
	private TextView mTitle = null;
	private Button mDiscuss = null;
	private EditText mEditText = null;
	private ListView mList = null;
	private View mMore = null;
	private Button mBack = null;
	/**
	 * Passes its simple class name and itself to addView from the superclass.
	 */
	public Discuss() {
		addView(Discuss.class.getSimpleName(), this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discuss);
		getWindow().setBackgroundDrawable(null);

		init();
		getDiscuss();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("评论");

		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);

		mDiscuss = (Button) findViewById(R.id.DiscussButton);
		mDiscuss.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.DiscussEditText);

		mList = (ListView) findViewById(R.id.DiscussList);
		mList.setOnScrollListener(new onScollerDownList());
		mList.setVerticalScrollBarEnabled(false);

		setLoadingView(findViewById(R.id.LoadingBar), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only while no discussion data has arrived.
				if (discussData == null) {
					getDiscuss();
				}
			}
		});

	}

	private View initFooterView() {
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}

	class onScollerDownList implements OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			if (arg1 == OnScrollListener.SCROLL_STATE_IDLE
					&& arg0.getLastVisiblePosition() == arg0.getCount() - 1
					&& bLoading == false) {
				// Set before gotoNext, so later idle-at-bottom events are ignored until bLoading
				// becomes false again.
				bLoading = true;
				boolean state = gotoNext();
				if (!state) {
					cancelFooterView();
					gotoToast(Discuss.this, "已加载到底部。");
				}
			}
		}
	}

	@Override
	public void cancelFooterView() {
		// Both footer methods lock on mList so that the count check and the change happen
		// together, which prevents a second footer being added or a missing one being removed.
		synchronized (mList) {
			if (mList.getFooterViewsCount() > 0) {
				mList.removeFooterView(mMore);
			}
		}
	}

	@Override
	public void addFooterView() {
		synchronized (mList) {
			if (mList.getFooterViewsCount() <= 0) {
				mList.addFooterView(initFooterView());
				// The adapter field is set again after the footer is added, because older ListView
				// versions show footers only if they were added before setAdapter.
				mList.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LeftButton:
			gotoBack(this);
			break;
		case R.id.DiscussButton:
			// The text is sent as typed, including an empty string.
			gotoDiscuss(mEditText.getText().toString());
			break;
		}
	}

	@Override
	public void cleanEditText() {
		mEditText.setText("");
	}

	@Override
	public void updateDiscussData(final DiscussListAdapter adapter) {
		mList.setAdapter(adapter);
	}

	@Override
	public void updateDiscusstResultData() {
		getDiscuss();
	}

}
