/*
 * Shows one product: its details, the last-played record for it, and a paged episode list whose
 * footer row triggers loading the next page. onCreate reads the book id from the launching intent,
 * fills the last-played line from the local database, then starts the product-detail and
 * episode-list requests inherited from ProductFunc. Results arrive through the overridden update
 * methods, which fill the header views and attach the list adapter. A single click listener routes
 * every button by view id. A scroll listener asks for the next page when the list settles at its
 * last row.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.AudioListAdapter;
import com.ts365.controller.ProductFunc;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TProductAudioListData;
import com.ts365.data.TProductInfoData;
import com.ts365.database.DBAdapter;
import com.ts365.util.ToolUtils;

public class Product extends ProductFunc
{
	private static String Tag = Product.class.getSimpleName();
	private TextView mTitle;
	private Button mBack;
	private Button mPlayBtn;
	private TextView mListenedText;
	private TextView mAudio;
	private TextView mAuthor;
	private TextView mAudioNum;
	private TextView mPlayNum;
	private TextView mIntroduct;
	private ImageButton mMoreButto;
	private ListView mList;

	private ImageButton mPlay;
	private ImageButton mAllDown;
	private ImageButton mCollect;
	private ImageButton mDiscuss;
	private ImageButton mShare;
	private ImageView mCover;

	private ProductOnClickListener mProductOnClickListener;

	private View mMore;

	/**
	 * Registers this instance with addView under the class's simple name as soon as it is
	 * constructed, before onCreate runs.
	 */
	public Product()
	{
		addView(Product.class.getSimpleName(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and views must be looked up
		// in init before anything below writes to them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.product);
		init();
		getBookID(getIntent());
		// Runs after getBookID so the database lookup uses the id from this launch's intent.
		updateListene();
		getProductData();
		getProductListData();
		selectCollect(true);
	}

	/**
	 * Shows the filename and formatted play time of the saved record for this book. It falls back
	 * to the not-yet-listened text when there is no book id, no record, or an empty play time.
	 * onResume calls it again, so the line is current after returning from playback.
	 */
	private void updateListene()
	{
		if (getBookId() == null)
		{
			mListenedText.setText("未收听，即将收听第一集");
		} else
		{
			TPlayRecordData data = DBAdapter.getInstance().getPlayRecord(
					getBookId());
			if (data != null && !TextUtils.isEmpty(data.playtime)) {
				mListenedText.setText(data.filename + "  "
						+ ToolUtils.getText(data.playtime));
			} else {
				mListenedText.setText("未收听，即将收听第一集");
			}
		}
	}

	private void init()
	{
		mTitle = (TextView) findViewById(R.id.Title);
		mProductOnClickListener = new ProductOnClickListener();
		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(mProductOnClickListener);
		mPlayBtn = (Button) findViewById(R.id.RightButton);
		mPlayBtn.setBackgroundResource(R.drawable.playingbt);
		mPlayBtn.setOnClickListener(mProductOnClickListener);
		mPlayBtn.setVisibility(View.VISIBLE);

		mCover = (ImageView) findViewById(R.id.ProductCover);
		mListenedText = (TextView) findViewById(R.id.ProductText);
		mAudio = (TextView) findViewById(R.id.ProductAudio);
		mAuthor = (TextView) findViewById(R.id.ProductAuthor);
		mAudioNum = (TextView) findViewById(R.id.ProductAudioNum);
		mPlayNum = (TextView) findViewById(R.id.ProductPlayNum);
		mIntroduct = (TextView) findViewById(R.id.ProductIntroduct);
		mIntroduct.setOnClickListener(mProductOnClickListener);
		mMoreButto = (ImageButton) findViewById(R.id.ProductMoreButton);
		mMoreButto.setOnClickListener(mProductOnClickListener);
		mList = (ListView) findViewById(R.id.ProductList);
		mList.setOnScrollListener(new onScollerDownList());
		// The footer goes in before updateAudioList sets an adapter; older ListView versions
		// reject footers added after setAdapter.
		mList.addFooterView(initFooterView());

		mPlay = (ImageButton) findViewById(R.id.productPlayButton);
		mPlay.setOnClickListener(mProductOnClickListener);
		mAllDown = (ImageButton) findViewById(R.id.ProductAllDown);
		mAllDown.setOnClickListener(mProductOnClickListener);
		mCollect = (ImageButton) findViewById(R.id.ProductCollect);
		mCollect.setOnClickListener(mProductOnClickListener);
		mDiscuss = (ImageButton) findViewById(R.id.ProductDiscuss);
		mDiscuss.setOnClickListener(mProductOnClickListener);
		mShare = (ImageButton) findViewById(R.id.ProductShare);
		mShare.setOnClickListener(mProductOnClickListener);
		setLoadingView(findViewById(R.id.recommend_loadingbar),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A retry refetches only the parts still missing in mDataManager, so a
						// half that already loaded is not requested again.
						if (mDataManager.getTProductInfoData() == null) {
							getProductData();
						}
						if (mDataManager.getTProductAudioListData() == null) {
							getProductListData();
						}
					}
				});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateListene();
		// Re-enables sharing after returning to this screen; the share click calls gotoShare only
		// while this flag is false.
		bIsShare = false;
	}

	@Override
	public void updateProductData(TProductInfoData data)
	{
		mTitle.setText(data.title);
		mTitle.requestFocus();
		mApplication.mProductBitmap.display(mCover, data.cover);
		// Names longer than five characters are cut to five plus an ellipsis, so "ABCDEFG" shows
		// as "ABCDE...". A name of exactly five characters is shown whole.
		if (data.author.length() > 5)
		{
			mAuthor.setText(getResources().getString(R.string.author)
					+ data.author.substring(0, 5) + "...");
		} else
		{
			mAuthor.setText(getResources().getString(R.string.author)
					+ data.author);
		}

		if (data.announcer.length() > 5)
		{
			mAudio.setText(getResources().getString(R.string.audio)
					+ data.announcer.substring(0, 5) + "...");
		} else
		{
			mAudio.setText(getResources().getString(R.string.audio)
					+ data.announcer);
		}

		// A finished series gets the "all episodes" suffix after the count; any other state gets
		// only the plain episode suffix.
		if (data.state.equals("已完结"))
		{
			mAudioNum.setText(data.audiocount + "集全");
		} else
		{
			mAudioNum.setText(data.audiocount + "集");
		}

		mPlayNum.setText("点播量:" + data.playCount);
		mIntroduct.setText("简介：" + ToolUtils.stringFilter(data.brief));
	}

	@Override
	public void updateAudioList(AudioListAdapter adapter,
			TProductAudioListData audioListData)
	{
		mList.setAdapter(adapter);
		// The scroll listener is set again alongside each new adapter, so paging keeps working
		// after the list is replaced.
		mList.setOnScrollListener(new onScollerDownList());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				Log.e(Tag, "arg2 = " + arg2);
				gotoListPlay(arg2);
				if (isDataNull()) {

				}
			}
		});
	}

	@Override
	public void cancelFooterView()
	{
		// Removes whichever footer view mMore currently refers to.
		mList.removeFooterView(mMore);
	}

	@Override
	public void addFooterView()
	{
		// Adds a footer only when none is present, so repeated calls never stack footers.
		if (mList.getFooterViewsCount() <= 0)
			mList.addFooterView(initFooterView());
	}

	public View initFooterView()
	{
		// Replaces mMore on each inflation so that cancelFooterView and the scroll listener remove
		// the footer currently shown.
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the product handler in mTData so it no longer points at this destroyed activity.
		mTData.setProductHandler(null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret;
		// Only the non-repeated back event navigates back, and it is consumed by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			ret = true;
			gotoBack(this);
		} else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MENU_TIMEEXIT:
			gotoTimeExit();
			break;
		case R.id.MENU_LISTEN:
			gotoListen(getApplicationContext());
			break;
		case R.id.MENU_PLAYING:
			goPlay();
			break;
		case R.id.MENU_SEARCH:
			goSearch();
			break;
		default:
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void updateCollectState(boolean isCollect)
	{
		if (isCollect) {
			mCollect.setImageResource(R.drawable.productcollect1);
		} else {
			mCollect.setImageResource(R.drawable.productcollect);
		}
	}

	class ProductOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.productPlayButton:
				gotoPlay();
				break;
			case R.id.ProductCollect:
				gotoCollect(false);
				break;
			case R.id.ProductDiscuss:
				gotoDiscuss();
				break;
			case R.id.ProductShare:
				if (!bIsShare)
					gotoShare();

				break;
			case R.id.ProductAllDown:
				gotoLoadTotal();
				break;
			case R.id.ProductIntroduct:
				// The introduction text and the arrow button toggle the same way: collapsed to one
				// line with a down arrow, or expanded with an up arrow.
				if (isSingleLine(mIntroduct))
				{
					mIntroduct.setSingleLine(false);
					mMoreButto.setImageResource(R.drawable.productupbutton);
				} else
				{
					mIntroduct.setSingleLine(true);
					mMoreButto.setImageResource(R.drawable.productdownbutton);
				}
				break;
			case R.id.ProductMoreButton:
				if (isSingleLine(mIntroduct))
				{
					mIntroduct.setSingleLine(false);
					mMoreButto.setImageResource(R.drawable.productupbutton);
				} else
				{
					mIntroduct.setSingleLine(true);
					mMoreButto.setImageResource(R.drawable.productdownbutton);
				}
				break;
			case R.id.RightButton:
				goPlay();
				break;
			case R.id.LeftButton:
				gotoBack(Product.this);
				break;
			default:
				break;
			}
		}
	}

	class onScollerDownList implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// The footer counts as the last row. With 20 episodes plus the footer, getCount is 21,
			// and stopping with position 20 visible triggers next(). When next returns false there
			// is nothing more to load, so the footer is removed and a toast says the end has been
			// reached.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1)
			{
				if (!next())
				{
					mList.removeFooterView(mMore);
					gotoToast(Product.this, "已加载到底部。");
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	}
}
