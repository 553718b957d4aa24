/*
 * Activity that shows book lists in a ViewPager, one page per key supplied by SecondClassFunc,
 * with a scrolling row of radio-button tabs, left/right arrows, and a drop-down panel of three
 * type buttons that swaps places with the tab row. Tab clicks and arrow clicks only call
 * setCurrentItem, so onPageSelected is where the stored page index, tab check state, tab scroll,
 * arrows and loading of pages without data are brought into line. mLists, footViews and
 * secondClassKeys are parallel lists indexed by page number. The overrides updateClassKey,
 * initPageListView, cancelFooter and updatePageListViewByType build and refresh those pages.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.SecondClassBookListAdapter;
import com.ts365.adapter.SecondClassViewPagerAdapter;
import com.ts365.controller.SecondClassFunc;
import com.ts365.window.BackDialog;

import java.util.ArrayList;
import java.util.List;

public class SecondClass extends SecondClassFunc implements BackDialog.BackCallback {

	private final static String Tag = SecondClass.class.getSimpleName();

	private HorizontalScrollView secondClassScrollView = null;
	private ViewPager secondClassViewPager = null;

	private LayoutInflater inflater = null;

	/**
	 * One tab per key, in page order; their measured widths also give the scroll offset for a
	 * page.
	 */
	private List<RadioButton> secondClassKeys = null;

	private ImageButton rightArrow;
	private ImageButton leftArrow;

	/**
	 * Page list views by page index: page 0 is created in initPageListView, pages 1 and up in
	 * updateClassKey.
	 */
	private List<ListView> mLists = null;

	/**
	 * Footer view per page, parallel to mLists; pages from 1 up hold null until initPageListView
	 * adds their footer.
	 */
	private List<View> footViews = null;

	private ImageButton mSecond_new;
	private ImageButton mSecond_hot;
	private ImageButton mSecond_tuijian;
	/**
	 * Its tag holds a Boolean: true means the tab row is shown and the type panel is hidden, false
	 * the reverse.
	 */
	private Button mDown;

	private LinearLayout mSecond_types;
	private RelativeLayout mSecond_keys;
	private ImageView mSecondclassSwitchlines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secondclass);
		this.inflater = LayoutInflater.from(this);
		initComponent();
		// Runs after initComponent because loading the page fills views that must already be
		// looked up.
		getListByKey(getCurrentPageIndex());
	}

	private void initComponent() {

		mLists = new ArrayList<ListView>();
		footViews = new ArrayList<View>();
		secondClassKeys = new ArrayList<RadioButton>();
		secondClassScrollView = (HorizontalScrollView) findViewById(R.id.SecondClassScrollView);

		initClassTitle();
		initBackKey();
		initDown();
		initTypes();
		initOther();
		initArrow();
		// The pager's adapter is built over mLists while it is still empty; updateClassKey sets a
		// new adapter once the pages exist.
		initViewPager();
	}

	private void initTypes() {
		mSecond_tuijian = (ImageButton) findViewById(R.id.second_tuijian);
		mSecond_tuijian.setOnClickListener(mOnClickListener);
		mSecond_tuijian.setImageResource(R.drawable.second_tuijian1);
		// The recommend type starts selected, with its highlighted image and the type index set
		// before any list is loaded.
		setTypeIndex(TUIJIAN);

		mSecond_new = (ImageButton) findViewById(R.id.second_new);
		mSecond_new.setOnClickListener(mOnClickListener);

		mSecond_hot = (ImageButton) findViewById(R.id.second_hot);
		mSecond_hot.setOnClickListener(mOnClickListener);
	}

	private void initOther() {
		mSecond_keys = (RelativeLayout) findViewById(R.id.second_keys);
		mSecond_types = (LinearLayout) findViewById(R.id.second_types);
		mSecondclassSwitchlines = (ImageView) findViewById(R.id.secondclassswitchlines);
	}

	private void initDown() {
		mDown = (Button) findViewById(R.id.RightButton);
		mDown.setBackgroundResource(R.drawable.secondclass_down);
		mDown.setVisibility(View.VISIBLE);
		mDown.setTag(true);
		mDown.setOnClickListener(mOnClickListener);
	}

	private void initClassTitle() {
		TextView mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText(getClassname());
	}

	private void initBackKey() {
		Button mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(mOnClickListener);
	}

	private void initViewPager() {
		secondClassViewPager = (ViewPager) findViewById(R.id.SecondClassViewPager);
		SecondClassViewPagerAdapter vpAdapter = new SecondClassViewPagerAdapter(mLists);
		secondClassViewPager.setAdapter(vpAdapter);
		secondClassViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	private void initArrow() {
		leftArrow = (ImageButton) findViewById(R.id.LeftArrow);
		leftArrow.setOnClickListener(mOnClickListener);
		rightArrow = (ImageButton) findViewById(R.id.RightArrow);
		rightArrow.setOnClickListener(mOnClickListener);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int arg0) {
			// Any page change closes the type panel if it is open.
			setUp();
			// The index is stored first because the loading and adapter lookups below read it.
			setCurrentPageIndex(arg0);
			if (getBookListAdapter(arg0) != null) {
				notifyBookListAdapter(arg0);
			}
			moveSrollBar(arg0);
			checkCurrentRadio(arg0);
			controllerArrowVisibility(arg0);
			// Only pages with no list data yet are fetched, so going back to a loaded page keeps
			// its rows.
			if (getPageData(arg0).getListData() == null) {
				getListByKey(arg0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		};

		@Override
		public void onPageScrollStateChanged(int arg0) {
		};

		// Scrolls the tab row so the selected tab sits at its left edge: the offset is the sum of
		// the widths of all tabs before it, e.g. tabs 120 and 90 wide put page 2 at 210.
		private void moveSrollBar(int currentPageIndex) {
			int scrollDistance = 0;
			for (int i = 0; i < currentPageIndex; i++) {
				scrollDistance += secondClassKeys.get(i).getWidth();
			}
			secondClassScrollView.smoothScrollTo(scrollDistance, 0);
		};

		private void checkCurrentRadio(int currentPageIndex) {
			for (int i = 0; i < secondClassKeys.size(); i++) {
				if (i == currentPageIndex) {
					secondClassKeys.get(i).setChecked(true);
				} else {
					secondClassKeys.get(i).setChecked(false);
				}
			}
		};

		// The first page hides the left arrow and the last hides the right; with a single key,
		// index 0 takes the first branch, so the right arrow stays visible.
		private void controllerArrowVisibility(int currentPageIndex) {
			if (currentPageIndex == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			} else if (currentPageIndex == getKeyCount() - 1) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}
		};

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A tab maps to its page through its position in secondClassKeys, which is the same
			// order the pages are in.
			if (v instanceof RadioButton) {
				secondClassViewPager.setCurrentItem(secondClassKeys.indexOf(v));
			} else {
				switch (v.getId()) {
				case R.id.LeftArrow:
					secondClassViewPager.setCurrentItem(getCurrentPageIndex() - 1);
					break;
				case R.id.RightArrow:
					secondClassViewPager.setCurrentItem(getCurrentPageIndex() + 1);
					break;
				case R.id.GotoTop:
					gotoListTop(getCurrentPageIndex());
					break;
				case R.id.second_tuijian:
					// Each type button highlights itself, toggles the panel, stores the type, sets
					// up that type's page data, then loads the list for it.
					setTypeButtonState(TUIJIAN);
					setUpAndDown();
					setTypeIndex(TUIJIAN);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.second_new:
					setTypeButtonState(NEW);
					setUpAndDown();
					setTypeIndex(NEW);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.second_hot:
					setTypeButtonState(HOT);
					setUpAndDown();
					setTypeIndex(HOT);
					addTypePageData(getTypeIndex());
					getListByType();
					break;
				case R.id.RightButton:
					setUpAndDown();
					break;
				case R.id.LeftButton:
					back();
					break;
				}
			}
		}

		private void gotoListTop(int pageIndex) {
			mLists.get(pageIndex).setSelection(0);
		}

	};

	// set type button checked state
	public void setTypeButtonState(int type) {
		// Shows the highlighted image ("1" suffix) on exactly one type button; an unknown type
		// leaves all images as they are.
		switch (type) {
		case TUIJIAN:
			mSecond_tuijian.setImageResource(R.drawable.second_tuijian1);
			mSecond_new.setImageResource(R.drawable.second_new);
			mSecond_hot.setImageResource(R.drawable.second_hot);
			break;
		case NEW:
			mSecond_tuijian.setImageResource(R.drawable.second_tuijian);
			mSecond_new.setImageResource(R.drawable.second_new1);
			mSecond_hot.setImageResource(R.drawable.second_hot);
			break;
		case HOT:
			mSecond_tuijian.setImageResource(R.drawable.second_tuijian);
			mSecond_new.setImageResource(R.drawable.second_new);
			mSecond_hot.setImageResource(R.drawable.second_hot1);
			break;
		}
	}

	/**
	 * Toggles on the tag: when true it hides the tab row (GONE) and slides the type panel in,
	 * otherwise it shows the tabs and slides the panel out, leaving it INVISIBLE.
	 */
	private void setUpAndDown() {
		if ((Boolean) mDown.getTag() == true) {
			mDown.setTag(false);
			mDown.setBackgroundResource(R.drawable.secondclass_down1);
			mSecond_keys.setVisibility(View.GONE);
			mSecond_types.setVisibility(View.VISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
		} else {
			mDown.setTag(true);
			mDown.setBackgroundResource(R.drawable.secondclass_down);
			mSecond_keys.setVisibility(View.VISIBLE);
			mSecond_types.setVisibility(View.INVISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
		}
	}

	/**
	 * Only the closing half of setUpAndDown, and a no-op when the panel is already closed, so page
	 * changes do not replay the exit animation.
	 */
	private void setUp() {
		if ((Boolean) mDown.getTag() != true) {
			mDown.setTag(true);
			mDown.setBackgroundResource(R.drawable.secondclass_down);
			mSecond_keys.setVisibility(View.VISIBLE);
			mSecond_types.setVisibility(View.INVISIBLE);
			mSecond_types.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
		}
	}

	private void updateListData(String type) {
		getListByKey(getCurrentPageIndex());
	}

	@Override
	public void updateClassKey() {
		// One tab is inflated per key. Key 0 gets no new ListView here because initPageListView
		// supplies page 0, while every other key adds a list and a null footer slot.
		RadioGroup secondClassKeyGroup = (RadioGroup) findViewById(R.id.SecondClassKeys);
		for (int i = 0; i < getKeyCount(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.secondclasskey, null);
			rb.setText(getKeyname(i));
			rb.setOnClickListener(mOnClickListener);
			secondClassKeyGroup.addView(rb);
			secondClassKeys.add(rb);
			if (i == 0) {
				rb.setChecked(true);
			} else {
				{
					ListView lv = (ListView) inflater.inflate(R.layout.secondclasslistview, null);
					mLists.add(lv);
					footViews.add(null);
				}
			}

		}
		// A new adapter is set so the pager sees the lists added above.
		SecondClassViewPagerAdapter vpAdapter = new SecondClassViewPagerAdapter(mLists);
		secondClassViewPager.setAdapter(vpAdapter);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			gotoProduct(position);
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with the last row (the footer) visible, the next data is
			// requested for the current page once keys are loaded, or for page 0 before that.
			if (SCROLL_STATE_IDLE == scrollState) {
				if (view.getCount() - 1 == view.getLastVisiblePosition()) {
					if (hasLoadKeys()) {
						getListByKey(getCurrentPageIndex());
					} else {
						getListByKey(0);
					}
				}
			}
		}

	};

	@Override
	public void initPageListView(int pageIndex) {
		ListView list = null;
		if (pageIndex == 0) {
			list = (ListView) inflater.inflate(R.layout.secondclasslistview, null);
			if (mLists.size() == 0) {
				mLists.add(pageIndex, list);
			} else {
				list = mLists.get(pageIndex);
			}
		} else {
			list = mLists.get(pageIndex);
		}

		list.setOnScrollListener(mOnScrollListener);
		list.setOnItemClickListener(mOnItemClickListener);
		View footView = inflater.inflate(R.layout.foot_view, null);
		// The footer is added only once per list. Its slot in footViews is replaced, or appended
		// when pageIndex equals the list's size.
		if (list.getFooterViewsCount() <= 0) {
			list.addFooterView(footView);
			if (pageIndex < footViews.size()) {
				footViews.set(pageIndex, footView);
			} else {
				footViews.add(pageIndex, footView);
			}
		}

		// Each call gives the page a new adapter and registers it with the parent under the same
		// page index.
		SecondClassBookListAdapter adapter = new SecondClassBookListAdapter(this);
		list.setAdapter(adapter);
		addBookListAdapter(pageIndex, adapter);
	}

	@Override
	public void cancelFooter(int currentPageIndex) {
		if (mLists.get(currentPageIndex).getFooterViewsCount() > 0) {
			mLists.get(currentPageIndex).removeFooterView(footViews.get(currentPageIndex));
		}

		// pageDatasMaps is looked up by type index first, then by page index.
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex).getListData().sP != 1) {
			gotoToast(this, "已加载到底部。");
		}

	}

	@Override
	public void BackCallbackResponse(int type, Boolean data) {
		if (type == BackDialog.CLOSED_TIME) {
		}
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
	public void updatePageListViewByType() {
		if (mLists.get(getCurrentPageIndex()) != null
				&& pageDatasMaps.get(getTypeIndex()).get(getCurrentPageIndex()).getSecondClassBookListAdapter() != null) {
			mLists.get(getCurrentPageIndex()).setAdapter(
					pageDatasMaps.get(getTypeIndex()).get(getCurrentPageIndex()).getSecondClassBookListAdapter());
		}
	}
}
