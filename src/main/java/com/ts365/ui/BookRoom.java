/*
 * Builds the online library screen: a two-page ViewPager holding a category list (page 0) and a
 * ranking list (page 1). Page data is loaded lazily: getMainClass or getRank runs only while
 * tMainClassData or tRankData is null, on first show, on page change or on a tap of the loading
 * view. The superclass later hands adapters back through updateMainClassData and updateRankData.
 * An indicator image under the two tab labels is moved by a matrix and animated on each page
 * change, using offset, bmpW and currIndex shared with PageChangeListener.
 */
package com.ts365.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.BookRoomAdapter;
import com.ts365.adapter.MainClassListAdapter;
import com.ts365.adapter.RankAdapter;
import com.ts365.controller.BookRoomFunc;

import java.util.ArrayList;
import java.util.List;

public class BookRoom extends BookRoomFunc implements OnClickListener {

	public static final String Tag = BookRoom.class.getSimpleName();
	private ViewPager mViewPager = null;
	private List<View> listView = null;
	/**
	 * Left margin in pixels that centres the indicator bitmap within one half of the screen; set
	 * by gotoInitLine.
	 */
	private int offset = 0;
	/**
	 * Page shown last (0 or 1); PageChangeListener reads it before overwriting it, and the
	 * loading-view retry reads it.
	 */
	private int currIndex = 0;
	private ListView mMainClassList = null;
	private ListView mRanklist = null;
	private ImageView mLine = null;
	private Button mSearch = null;
	private Button mPlayBtn = null;
	private EditText mEditText = null;
	private TextView mTitle = null;
	private int bmpW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookroom);
		getWindow().setBackgroundDrawable(null);

		// init must run first so that mMainClassList exists when updateMainClassData later sets
		// its adapter.
		init();
		gotoInitLine();
		getMainClass();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("在线书库");

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		// Insertion order fixes the page indexes: the category layout is page 0 and the rank
		// layout is page 1. The tab labels, the loading retry and onPageSelected all depend on
		// that.
		listView.add(layoutInflater.inflate(R.layout.mainclass, null));
		listView.add(layoutInflater.inflate(R.layout.rank, null));

		mViewPager = (ViewPager) findViewById(R.id.BookRoomView);
		mViewPager.setAdapter(new BookRoomAdapter(listView));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		mMainClassList = (ListView) listView.get(0)
				.findViewById(R.id.MainClassList);
		mRanklist = (ListView) listView.get(1).findViewById(R.id.RankList);

		mSearch = (Button) findViewById(R.id.LeftButton);
		mSearch.setBackgroundResource(R.drawable.searchbt);
		mSearch.setOnClickListener(this);
		mSearch.setVisibility(View.VISIBLE);

		mPlayBtn = (Button) findViewById(R.id.RightButton);
		mPlayBtn.setBackgroundResource(R.drawable.playingbt);
		mPlayBtn.setOnClickListener(this);
		mPlayBtn.setVisibility(View.VISIBLE);

		setLoadingView(findViewById(R.id.loadingbar), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only the request for the page on screen, and only if that page's data
				// has not yet arrived.
				if (tMainClassData == null && currIndex == 0) {
					getMainClass();
				}
				if (currIndex == 1 && tRankData == null) {
					getRank();
				}
			}
		});

		TextView mMianClass = (TextView) findViewById(R.id.MianClass);
		mMianClass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});

		TextView mRank = (TextView) findViewById(R.id.Rank);
		mRank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}

	private void gotoInitLine() {
		mLine = (ImageView) findViewById(R.id.BookRoomLine);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.bookroomline).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the indicator in the left half. With a 480 px screen and a 100 px bitmap, offset
		// = (240 - 100) / 2 = 70.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mLine.setImageMatrix(matrix);
	}

	@Override
	public void updateMainClassData(MainClassListAdapter mainClassListAdapter) {
		mMainClassList.setAdapter(mainClassListAdapter);
		mMainClassList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stores the tapped position on the superclass's mainClassListAdapter field before
				// gotoSecondClass runs.
				BookRoom.this.mainClassListAdapter.setPosition(arg2);
				gotoSecondClass();
			}
		});
	}

	public class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(final int arg0) {
			// Distance from one tab's indicator position to the other, equal to half the screen:
			// 70 * 2 + 100 = 240 in the example above.
			final int one = offset * 2 + bmpW;
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (tMainClassData == null) {
					getMainClass();
				}
				if (currIndex == 1) {
					// Slides from the right tab back to the left tab only when the previous page
					// was 1.
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				if (tRankData == null) {
					getRank();
				}
				// Slides from the left slot toward the right tab.
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;
			}

			// Updated only after the switch, because case 0 needs the previous page index to
			// choose its animation.
			currIndex = arg0;
			// With fill-after off, the view drops its animated offset when the animation ends, so
			// onAnimationEnd sets the final position through the image matrix instead.
			animation.setFillAfter(false);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setZAdjustment(Animation.ZORDER_TOP);
			animation.setFillEnabled(true);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.e(Tag, "arg0 = " + arg0 + " currIndex = " + currIndex
							+ " one = " + one);
					switch (arg0) {
					case 0:
						Matrix matrix = new Matrix();
						matrix.postTranslate(offset, 0);
						mLine.setImageMatrix(matrix);
						mLine.postInvalidate();
						break;
					case 1:
						Matrix matrix1 = new Matrix();
						// Right-half resting position: one + offset, which is 240 + 70 = 310 in
						// the example.
						matrix1.postTranslate(one + offset, 0);
						mLine.setImageMatrix(matrix1);
						mLine.postInvalidate();
						break;
					}
				}
			});
			mLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void updateRankData(RankAdapter rankAdapter) {
		mRanklist.setAdapter(rankAdapter);

		mRanklist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The ranking row position is passed directly to gotoProductList.
				gotoProductList(arg2);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RightButton:
			goPlay();
			break;
		case R.id.LeftButton:
			// The header search button calls gotoSearch(true, ""), while the menu's search item
			// calls goSearch instead.
			gotoSearch(true, "");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MENU_TIMEEXIT:
			gotoExit();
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
		}
		// Returns true for every item, including unmatched ids, so the menu selection is always
		// reported as consumed.
		return true;
	}

}
