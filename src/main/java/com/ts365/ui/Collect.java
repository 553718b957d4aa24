/*
 * Shows the user's cloud favourites as a paged list with a "see more" footer. gotoGetCollect
 * starts loading, and the superclass delivers the adapter through updateCollectList. When the list
 * stops scrolling with its last row visible, next() is asked for more; a false result drops the
 * footer and shows a toast. The right header button calls delClick, and the superclass toggles
 * edit mode back through showCleanBtn and hideCleanBtn, which swap the button image and show or
 * hide the bottom bar. The clean button and the superclass both go through dialog to confirm
 * deletions.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.controller.CollectFunc;
import com.ts365.data.TData;
import com.ts365.data.TPlayRecordData;
import com.ts365.window.DelDialog;

import java.util.ArrayList;
import java.util.List;

public class Collect extends CollectFunc implements OnClickListener {
	private static String Tag = Collect.class.getSimpleName();
	private RelativeLayout mBottom;
	private ImageButton mClean;
	private TextView mTitle = null;
	private ListView mList = null;
	private View mMore = null;
	private Button mBack = null;
	private Button mRight = null;

	/**
	 * Passes its simple class name and itself to addView from the superclass.
	 */
	public Collect() {
		addView(Collect.class.getSimpleName(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect);
		getWindow().setBackgroundDrawable(null);

		init();
		gotoGetCollect();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("云端收藏");

		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);

		mRight = (Button) findViewById(R.id.RightButton);
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		mRight.setBackgroundResource(R.drawable.downloadeditrightbt);

		mBottom = (RelativeLayout) findViewById(R.id.bottom);
		mClean = (ImageButton) findViewById(R.id.clean);
		mClean.setOnClickListener(this);

		mList = (ListView) findViewById(R.id.CollectList);
		// The footer is added here, before updateCollectList calls setAdapter; older ListView
		// versions accept footers only before an adapter is set.
		mList.addFooterView(initFooterView());
		mList.setOnScrollListener(new onScollerDownList());

		this.setLoadingView(findViewById(R.id.LoadingBar),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries the load only while no collection data has arrived.
						if (collectListData == null) {
							gotoGetCollect();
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
			// getCount includes the footer. With 20 rows plus the footer, the count is 21, so the
			// check fires when position 20, the footer, is visible and scrolling has stopped.
			if (arg1 == OnScrollListener.SCROLL_STATE_IDLE
					&& arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
				boolean state = next();
				if (!state) {
					mList.removeFooterView(mMore);
					gotoToast(Collect.this, "已加载到底部。");
				}
			}
		}
	}

	@Override
	public void updateCollectList(final ProductListAdapter productListAdapter) {
		mList.setAdapter(productListAdapter);
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.e(Tag, "mList.getFooterViewsCount() = "
						+ mList.getFooterViewsCount() + " arg2 = " + arg2
						+ " mList.getCount() = " + mList.getCount());
				// Taps on the footer row are ignored. With 20 rows and a footer, position 20 is
				// the footer and returns early; positions 0 to 19 go to onClick(int).
				if (mList.getFooterViewsCount() > 0
						&& arg2 == mList.getCount() - 1) {
					return;
				}
				onClick(arg2);
			}
		});
	}

	@SuppressWarnings("unused")
	private List<TPlayRecordData> getRecordDatas(TPlayRecordData[] recordData) {
		List<TPlayRecordData> records = null;
		if (recordData != null) {
			records = new ArrayList<TPlayRecordData>();
			for (TPlayRecordData temp : recordData) {
				records.add(temp);
			}
		}
		return records;
	}

	@Override
	public void cancelFooterView() {
		mList.removeFooterView(mMore);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RightButton:
			delClick();
			break;
		case R.id.LeftButton:
			gotoBack(this);
			break;
		case R.id.clean:
			// Position -1 together with all = true asks to clear the whole list rather than one
			// entry.
			dialog(-1, true);
			break;
		}
	}

	@Override
	public void hideCleanBtn() {
		mRight.setBackgroundResource(R.drawable.downloadeditright);
		mBottom.setVisibility(View.GONE);
	}

	@Override
	public void showCleanBtn() {
		mRight.setBackgroundResource(R.drawable.downloadeditright1);
		mBottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void dialog(final int pos, final boolean all) {
		// The prompt text depends on all, and this activity is handed to the dialog along with pos
		// and all.
		DelDialog delectDialog = new DelDialog(this, R.style.MyDialog,
				all ? "是否清空列表？" : "是否删除该条收藏记录？", pos, all, this);
		delectDialog.getWindow().setGravity(Gravity.TOP);
		delectDialog.show();
		// The layout is applied after show(), giving the dialog the display width held by TData
		// and a wrap-content height.
		delectDialog.getWindow().setLayout(
				TData.getInstance().getDisplayWidth(),
				LayoutParams.WRAP_CONTENT);
	}

}
