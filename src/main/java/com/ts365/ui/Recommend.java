/*
 * Home screen with a banner pager of topics across the top and, below it, one row per recommended
 * category showing that category's products. onCreate starts the topic and category requests
 * inherited from RecommendFunc; their results arrive through initViewPageParameter and
 * updateRecommendClassData, which build the views. The banner advances itself. A single-thread
 * scheduled executor runs ScrollTask off the main thread, and ScrollTask moves the shared
 * currentItem forward and posts to a main-thread handler that turns the page. Touching the pager
 * stops the executor and lifting the finger starts a new one. The executor is started in onStart
 * and shut down in onDestroy.
 */
package com.ts365.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.RecommendPagerAdapter;
import com.ts365.application.NewApplication;
import com.ts365.controller.RecommendFunc;
import com.ts365.data.TRecommendClassData;
import com.ts365.data.TTopicTopClasData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Recommend extends RecommendFunc
{
	private static String Tag = Recommend.class.getSimpleName();
	/**
	 * Shared by three users: ScrollTask writes it on the executor thread, the handler reads it to
	 * turn the page, and the page listener overwrites it after a swipe.
	 */
	private int currentItem = 1; // 当前图片的索引号
	private List<ImageView> mImageViews;
	private ViewPager mViewPager;
	private LinearLayout mLinearLayout;
	private LayoutInflater mInflater;
	/**
	 * Null whenever auto-advance is stopped; startScheduledExecutorService and shutdown test for
	 * null, so at most one executor is kept here at a time.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private Button mSearch;
	private Button mPlayBtn;
	private String[] mTitles;
	private TextView mTitle;
	private List<View> mDots;
	private View mHeadView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend);
		getWindow().setBackgroundDrawable(null);
		mApplication = (NewApplication) this.getApplication();
		mInflater = LayoutInflater.from(this);
		initParameter(); // 初始化界面
		getTopicTop();
		getRecommendClassData();
	}

	private void initParameter()
	{
		setLoadingView(findViewById(R.id.loadingbar),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mDataManager.getTRecommendClassData() == null) {
							getRecommendClassData();
						}
						// Topic data is also refetched when it arrived with zero topics, not only
						// when it is missing.
						if (mDataManager.getTopicTopClassData() == null
								|| mDataManager.getTopicTopClassData()
										.topicInfoCount == 0) {
							getTopicTop();
						}
					}
				});
		mHeadView = findViewById(R.id.recommendheadview);
		mLinearLayout = (LinearLayout) findViewById(R.id.recommend_linear);
		// The header fills the parent's width and takes its height from
		// mTData.getRecommendTopicHeight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				mTData.getRecommendTopicHeight());
		mHeadView.setLayoutParams(lp);
		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("首页");
		mSearch = (Button) findViewById(R.id.LeftButton);
		mSearch.setVisibility(View.VISIBLE);
		mSearch.setBackgroundResource(R.drawable.searchbt);
		mSearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gotoSearch(true, "");

			}
		});
		mPlayBtn = (Button) findViewById(R.id.RightButton);
		mPlayBtn.setVisibility(View.VISIBLE);
		mPlayBtn.setBackgroundResource(R.drawable.playingbt);
		mPlayBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goPlay();

			}
		});
	}

	@Override
	public void initViewPageParameter(TTopicTopClasData topicData)
	{
		Log.e(Tag, "data.topicInfoCount = "+topicData.topicInfoCount);
		// Sized from topicInfoCount. Both loops read topicInfos by that count, so the array must
		// hold at least that many entries.
		mTitles = new String[topicData.topicInfoCount];
		for (int i = 0; i < topicData.topicInfoCount; i++)
		{
			mTitles[i] = topicData.topicInfos[i].topicName;
		}
		// 将要分页显示的View装入数组中
		mImageViews = new ArrayList<ImageView>();
		ImageView imageView = null;
		for (int i = 0; i < mTitles.length; i++)
		{
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.topictitleimg);
			mApplication.mTopicHeadBitmap.display(imageView, topicData.topicInfos[i].cover);

			// 设置图片点击监听
			imageView.setTag(topicData.topicInfos[i]);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.e(Tag, ((TTopicTopClasData.TopicInfo) v.getTag()).topicName);
					Log.e(Tag, "mTData.getmCurrentIndexStr() = "+mTData.getmCurrentIndexStr());
					// Opens a topic only when bGoTopic is not yet set and the current index string
					// is "RECOMMEND". Setting the flag before gotoTopic keeps quick repeated taps
					// from opening the topic twice.
					if (!bGoTopic && (TextUtils.equals(mTData.getmCurrentIndexStr(), "RECOMMEND")))
					{
						bGoTopic = true;
						gotoTopic((TTopicTopClasData.TopicInfo) v.getTag());
					}
				}
			});
			mImageViews.add(imageView);
		}
		// Five dot views. The page listener indexes them by page position, so it expects no more
		// than five topics.
		mDots = new ArrayList<View>();
		mDots.add(mHeadView.findViewById(R.id.v_dot0));
		mDots.add(mHeadView.findViewById(R.id.v_dot1));
		mDots.add(mHeadView.findViewById(R.id.v_dot2));
		mDots.add(mHeadView.findViewById(R.id.v_dot3));
		mDots.add(mHeadView.findViewById(R.id.v_dot4));
		final TextView mHeadTitle = (TextView) mHeadView.findViewById(R.id.tv_title);
		// Requires at least one topic; the first title is shown before any page change fires.
		mHeadTitle.setText(mTitles[0]);
		mViewPager = (ViewPager) mHeadView.findViewById(R.id.vp);
		mViewPager.setAdapter(new RecommendPagerAdapter(mImageViews, this));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Remembers the previously focused dot so it can be reset to normal; it starts at 0 to
			// match the first title shown.
			private int oldPosition = 0;
			@Override
			public void onPageSelected(int position)
			{
				currentItem = position;
				mHeadTitle.setText(mTitles[currentItem]);
				mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				mDots.get(currentItem).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = currentItem;
			}

			public void onPageScrollStateChanged(int arg0)
			{
				
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}

		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move stop auto-advance, and up starts a fresh executor, whose first
				// turn comes 10 seconds later. Returning false lets the pager still handle the
				// swipe itself.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.e(Tag, "按下");
						shutdown();
						break;
					case MotionEvent.ACTION_UP:
						Log.e(Tag, "抬起");
						startScheduledExecutorService();
						break;
					case MotionEvent.ACTION_MOVE:
						Log.e(Tag, "移动");
						shutdown();
						break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onStart()
	{
		Log.e(Tag, "onStart");
		startScheduledExecutorService();
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		Log.e(Tag, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		Log.e(Tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.e(Tag, "onDestroy");
		// Stops the executor before teardown so no further ScrollTask runs are scheduled for this
		// activity.
		shutdown();
		super.onDestroy();
	}

	/**
	 * shutdown lets a run already in progress finish but schedules no new periodic runs. Nulling
	 * the field lets the next start create a new executor.
	 */
	public void shutdown() {
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}
	
	private void startScheduledExecutorService() {
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first page turn comes 10 seconds after starting; after that, one turn every 3
			// seconds.
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 3, TimeUnit.SECONDS);
		}

	}


	@Override
	public void updateRecommendClassData(TRecommendClassData recommenddata)
	{
		for (int i = 0; i < recommenddata.count; i++)
		{
			LinearLayout recommendclassitem = (LinearLayout) mInflater.inflate(R.layout.recommendclassitem, null);
			TextView scroll_classname = (TextView) recommendclassitem.findViewById(R.id.scroll_classname);
			ImageView scroll_imageTag = (ImageView) recommendclassitem.findViewById(R.id.scroll_imageTag);
			// Odd-numbered categories (1, 3, 5...) get the red tag image; even ones keep the
			// layout's default.
			if (i % 2 == 1)
			{
				scroll_imageTag.setImageResource(R.drawable.recommendclasstagred);
			}
			ImageButton moreButton = (ImageButton) recommendclassitem.findViewById(R.id.scroll_morebutton);
			// The category index is stored as a string, and RecommendOnClickListener parses it
			// back to an int for goMore.
			moreButton.setTag("" + i);
			moreButton.setOnClickListener(new RecommendOnClickListener());
			scroll_classname.setText(recommenddata.infos[i].className);
			LinearLayout scroll_linear = (LinearLayout) recommendclassitem.findViewById(R.id.scroll_linear);
			for (int j = 0; j < recommenddata.infos[i].productCount; j++)
			{
				RelativeLayout recommendimageitem = (RelativeLayout) mInflater.inflate(R.layout.recommendimageitem, null);
				ImageView audioImage = (ImageView) recommendimageitem.findViewById(R.id.audioImage);
				audioImage.setTag(recommenddata.infos[i].products[j]);
				audioImage.setOnClickListener(new RecommendOnClickListener());
				mApplication.mAudioListBitmap.display(audioImage, recommenddata.infos[i].products[j].cover);
				TextView audioNum = (TextView) recommendimageitem.findViewById(R.id.audioNum);
				audioNum.setText(recommenddata.infos[i].products[j].audioCount+"集");
				// A finished product replaces the plain episode count with the "all episodes"
				// form.
				if (recommenddata.infos[i].products[j].state.equals("已完结"))
				{
					audioNum.setText(recommenddata.infos[i].products[j].audioCount + "集全");
				}
				// Semi-transparent black (alpha 135 of 255) behind the episode count.
				audioNum.setBackgroundColor(Color.argb(135, 0, 0, 0));
				TextView audioName = (TextView) recommendimageitem.findViewById(R.id.audioName);
				audioName.setText(recommenddata.infos[i].products[j].bookName);
				scroll_linear.addView(recommendimageitem);
			}
			mLinearLayout.addView(recommendclassitem);
		}
	}

	class RecommendOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// ImageButton extends ImageView, so this test must come first. Otherwise a category's
			// more-button would take the product branch and its string tag would be cast to a
			// product.
			if (v instanceof ImageButton)
			{
				goMore(Integer.parseInt(String.valueOf(v.getTag())));
			} else if (v instanceof ImageView)
			{
				goProduct((TRecommendClassData.Product) v.getTag());
			}
		}

	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views, which ScrollTask's executor thread cannot.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mViewPager.setAnimation(AnimationUtils.loadAnimation(Recommend.this, R.anim.right_to_left));
			// Jumps without smooth scrolling; the slide comes from the right-to-left animation set
			// just before.
			mViewPager.setCurrentItem(currentItem, false);
		}
	};

	@Override
	public void showPlayButton() {
		mPlayBtn.setVisibility(View.VISIBLE);
	}

	private class ScrollTask implements Runnable
	{
		@Override
		public void run() {
			synchronized (mViewPager) {
				// Until the topics have come there is nothing to turn to.
				if (mTitles == null) {
					return;
				}
				// Wraps around to the first page: with five titles, 3 becomes 4 and 4 becomes 0.
				// The view change itself is left to the main-thread handler.
				currentItem = (currentItem + 1) % mTitles.length;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
