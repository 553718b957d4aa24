/*
 * Runs the now-playing screen on top of PlayFunc. It has a two-page ViewPager (page 0 is track
 * info, page 1 the playlist), a bottom control bar and a seek bar. PlayFunc updates the screen
 * through the overridden callbacks (initPlayInfo, updatePlayType, seekBarTo, updatePlayList,
 * load/unLoad), and the inner listeners pass user actions back to PlayFunc methods. onCreate must
 * keep its order: the underline offset is computed first, then the pages are inflated, then init
 * looks up views inside them, and only then do playInit and updatePlay run. go and cancleGo are
 * paired with onResume and onStop.
 */
package com.ts365.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ContextPagerAdapter;
import com.ts365.adapter.PlayListAdapter;
import com.ts365.controller.PlayFunc;
import com.ts365.layout.PlayProgress;
import com.ts365.logic.PlayDataManager;
import com.ts365.util.DownloadUtils;
import com.ts365.window.BackDialog;

import java.util.ArrayList;
import java.util.List;

public class Play extends PlayFunc implements BackDialog.BackCallback{

	private Context          mContext;
	private TextView 		 audioName = null;
	private TextView         author = null;
	private ImageView		 bookCover = null;
	private SeekBar		     mSeekBar = null;
	private ImageView        mPlaySwitchPoint = null;
	private ImageView 	     previousButton = null;
	private ImageView        playButton = null;
	private ImageView        nextButton = null;
	private ImageView 	     loadButton = null;
	private PlayProgress 	 playProgress;
	private TextView         Title = null;
	
	private TextView 	     currrentTime = null;
	private TextView 	     totalTime = null;
	private ImageView		 mTimeExit = null;
	private Button			 mBack = null;
	private PlayOnClickListener mPlayOnClickListener;
	private ViewPager        contextPager;
	private List<View>       Views = null;
	private ImageView 	     playSwitchLine = null;
	private int 		     bmpW;// 横线图片宽度
	public View mMore = null;
	private ListView mListView = null;

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号

	public static final int STOP_RESET = 1;

	/**
	 * STOP_RESET (1) makes the screen stop playback and save its state through stopAndSaveOnPlay.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case STOP_RESET:
				stopAndSaveOnPlay();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Play()
	{
      super();
      // Registers this instance under the key "Play" at construction, before onCreate runs.
      addView(Play.class.getSimpleName(), this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play);
        getWindow().setBackgroundDrawable(null);
        mContext = this;
        initSwicthView();
        InitViewPager();              //ViewPager
        init();
        playInit(getIntent());
        updatePlay();
    }  
    
	@Override  
    protected void onNewIntent(Intent intent) {    
        super.onNewIntent(intent);    
    } 
	
	//初始化ViewPager
    private void InitViewPager() {
    	 LayoutInflater mInflater = getLayoutInflater();  
    	 Views = new ArrayList<View>();  
         // The order fixes the indexes: Views.get(0) is the info page used by init, and
         // Views.get(1) is the list page used by initMessageView.
         Views.add(mInflater.inflate(R.layout.layplaymessage, null));  
         Views.add(mInflater.inflate(R.layout.layplaylist, null));  
         contextPager = (ViewPager) findViewById(R.id.ContextPager);
         contextPager.setAdapter(new ContextPagerAdapter(Views));
         contextPager.setOnPageChangeListener(new ContextPageChangeListener());  
         contextPager.setCurrentItem(0);
         // Runs here because it needs the inflated list page.
         initMessageView();
    }
	
	private void initMessageView()
	{
		 mListView = (ListView)Views.get(1).findViewById(R.id.PlayListView);
		 // The footer is added before any adapter is set, which older ListView versions require.
		 mListView.addFooterView(initFooterView());  
		 mListView.setOnScrollListener(new onScollerDownList());
		 mListView.setOnItemClickListener(new onItemClickListener());
	}
	
	public View initFooterView()
	{
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}
	
	 /* 初始化动画 */
	 private void initSwicthView() {  
		 playSwitchLine = (ImageView) findViewById(R.id.PlaySwitchLine);  
		 bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bookroomline).getWidth();// 获取图片宽度  
		 
		 DisplayMetrics dm = new DisplayMetrics();  
		 getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		 int screenW = dm.widthPixels;// 获取屏幕分辨率宽度
		 // Centres the underline in the left half of the screen. For example, a 720 px screen and
		 // a 100 px line give (360 - 100) / 2 = 130.
		 offset = (screenW /2 - bmpW)/ 2;// 计算偏移量
		 Matrix matrix = new Matrix();  
		 matrix.postTranslate(offset, 0);  
		 playSwitchLine.setImageMatrix(matrix);// 设置动画初始位置  
	 }
	


	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with cancleGo in onStop, so go runs only while the screen is visible.
		go();
	}
	
	@Override
	protected void onStart()
	{
		setOnlineText();
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		cancleGo();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		Title = (TextView)findViewById(R.id.Title);
		Title.setText("正在播放");
		// Selecting the title lets a marquee-configured TextView scroll.
		Title.setSelected(true);
		bookCover = (ImageView)Views.get(0).findViewById(R.id.play_cover);
		audioName = (TextView)Views.get(0).findViewById(R.id.play_bookname);
		author    = (TextView)Views.get(0).findViewById(R.id.playauthor);
		playProgress = (PlayProgress)Views.get(0).findViewById(R.id.playProgress);
		currrentTime = (TextView)findViewById(R.id.play_starttime);
		totalTime    = (TextView)findViewById(R.id.play_endtime);
		
		mPlayOnClickListener = new PlayOnClickListener();
		mBack = (Button)findViewById(R.id.LeftButton);
		mBack.setOnClickListener(mPlayOnClickListener);
		
		
		mTimeExit = (ImageView)findViewById(R.id.playbottombar_stop);
		mTimeExit.setOnClickListener(mPlayOnClickListener);
		previousButton = (ImageView)findViewById(R.id.playbottombar_previous);
		previousButton.setOnClickListener(mPlayOnClickListener);
		playButton = (ImageView)this.findViewById(R.id.playbottombar_play);
		playButton.setOnClickListener(mPlayOnClickListener);
		nextButton = (ImageView)this.findViewById(R.id.playbottombar_next);
		nextButton.setOnClickListener(mPlayOnClickListener);
		loadButton = (ImageView)this.findViewById(R.id.playbottombar_load);
		loadButton.setOnClickListener(mPlayOnClickListener);
		
		mSeekBar = (SeekBar)findViewById(R.id.play_pro);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarListener());
		mPlaySwitchPoint = (ImageView)findViewById(R.id.playswitchpoint);
	}

	/**
	 * Resets the track display and nextIsOk for a new track, then sets the previous/next buttons.
	 * With a one-item list, isFrist and isLast are both true: previous is disabled, and next is
	 * disabled by the isLast branch. With a middle item, both buttons are clickable and show their
	 * normal images.
	 */
	@Override
	public void initPlayInfo() {
		 /* 播放信息、书籍信息初始化  */
		nextIsOk = true;
		audioName.setText(this.getAudioName());
		author.setText(this.getAuthor());
		currrentTime.setText("00:00");
		totalTime.setText(this.getTotalTime());
		this.setImageViewBitmap(bookCover);
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		playButton.setImageResource(R.drawable.pausebtx);
		boolean first = false;
		if(isFrist())
		{
			first = true;
			previousButton.setClickable(false);
			previousButton.setImageResource(R.drawable.noprevious);
			
			// This image is overwritten below: isLast either keeps nonext and disables the button,
			// or sets the next image.
			nextButton.setClickable(true);
			nextButton.setImageResource(R.drawable.nonext);
		}else
		{
			previousButton.setClickable(true);
			previousButton.setImageResource(R.drawable.previous);
		}
		if(isLast())
		{
			// first keeps previous disabled for a one-item list, which is both first and last.
			if(!first)
			{
				previousButton.setClickable(true);
				previousButton.setImageResource(R.drawable.previous);
			}
			nextButton.setClickable(false);
			nextButton.setImageResource(R.drawable.nonext);
		}else
		{
			nextButton.setClickable(true);
			nextButton.setImageResource(R.drawable.next);
		}
	}

	@Override
	public void updateProgressSecondBarAndPlayTime(int pro, String playtime) {
		// The secondary bar carries pro, and the label gets the elapsed play time text.
		mSeekBar.setSecondaryProgress(pro);
		currrentTime.setText(playtime);
	}

	
	@Override
	public void updatePlayType(boolean isPlaying) {
		// Ignored while the screen is not shown.
		if(isActivityShow())
		{
		  if(isPlaying)
		  {
		     playButton.setImageResource(R.drawable.pausebtx);
          }else{
             playButton.setImageResource(R.drawable.playbtxml);
          } 
		}
	}



	@Override
	public void seekBarTo(int progress) {
		mSeekBar.setProgress(progress);
	}

	@Override
	public void load() {
		playProgress.show();
	}

	@Override
	public void unLoad() {
		playProgress.hide();
	}



	@Override
	public void BackCallbackResponse(int type, Boolean b) {
	}


	@Override
	public void setOnlineText(){
		if (!getIsLocal()){
			Title.setText("正在播放-在线");
		}else{
			Title.setText("正在播放-本地");
		}
		Title.setSelected(true);
	}

	@Override
	public void updatePlayList(PlayListAdapter adapter) {
		if (adapter != null)
        {
			mListView.setAdapter(adapter);
        }
		
		// The footer is removed once there are no more pages, and this class never adds it back.
		if (!isMore())
		{
			mListView.removeFooterView(mMore);
		}
	}
	
	@Override
	public void cancelFooterView(){
		mListView.removeFooterView(mMore);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first Back key-up goes to gotoBack. All other keys are passed to
		// super.onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.gotoBack(this);
			return true;	
		}
		return super.onKeyUp(keyCode, event);
    }
	

	class PlayOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.playbottombar_stop:		gotoTimeExit();     break;	//定时
			case R.id.playbottombar_previous:	prePlayClick();		break;	//上一集
			case R.id.playbottombar_play:		playClick();        break;	//播放
			case R.id.playbottombar_next:		nextPlayClick();	break;	//下一集
			// Calls loadAudio first and then starts the download service through DownloadUtils.
			case R.id.playbottombar_load:		loadAudio();DownloadUtils.startDownload(Play.this);	break;	//下载
			case R.id.LeftButton:				gotoBack(Play.this);   break;
			}
		}
	}
	
	class onScollerDownList implements AbsListView.OnScrollListener
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,  
				int visibleItemCount, int totalItemCount) {  
		} 
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
				 // getCount includes the footer, so this is true when the list comes to rest with
				 // its last row, usually the footer, on screen. next() then asks for more, and a
				 // false result removes the footer.
				 if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
					  if (!next())
					  {
						   mListView.removeFooterView(mMore);
					  }
				 }  
			}  
		}

	}
	
	class OnSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			updateProgress(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			onSeekBarhandlerDown();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			onSeekBarhandlerUp();
		}
		
	}

	public class ContextPageChangeListener implements ViewPager.OnPageChangeListener {
         
         
		 @Override  
		 public void onPageScrollStateChanged(int arg0)  
		 {          
		 }  
		 @Override  
		 public void onPageScrolled(int arg0, float arg1, int arg2) {  
		 }  
		 @Override  
		 public void onPageSelected(int arg0) {  
			 
			 Animation animation = null;  
			 // In the example above, 130 * 2 + 100 = 360, which is half the screen, the distance
			 // between the two tab centres.
			 int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量  
			 
			 switch (arg0) {  
			 case 0:  
                 if (currIndex == 1) {  
                	 animation = new TranslateAnimation(one, 0, 0, 0);  
                 }				 
				 mPlaySwitchPoint.setImageResource(R.drawable.playinfoswitch1);
			 break;  
			 case 1:
				// When playback came from the download screen, page 1 shows the download list.
				// Otherwise it shows the playlist unless a playlist fetch is already running.
				if(PlayDataManager.getInstance().getFrom().equals(DownLoadFile.class.getSimpleName()))
				{
					if(getTDownloadRecordDatas() != null)
					{
						gotoDownloadList();
					}
				}else{
					if(!isGetPlayListDataing)
					{
						gotoPlayList();
					}
				}
				
	            if (currIndex == 0) {  
		               animation = new TranslateAnimation(offset, one, 0, 0);  
		         }  
				 mPlaySwitchPoint.setImageResource(R.drawable.playinfoswitch2);
			break;  
			default:
			break;
			}  
			// Saved so the next page change animates from this tab's position.
			currIndex = arg0;  
			
			animation.setFillAfter(true);// True:图片停在动画结束位置  
			animation.setDuration(300);  
			
			playSwitchLine.startAnimation(animation);  
		 }
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The bound checks also filter out taps on the footer, whose position equals the data
			// length. For example, with 10 audios the footer is position 10 and is ignored.
			if(PlayDataManager.getInstance().getFrom().equals(DownLoadFile.class.getSimpleName()))
			{
				if(getTDownloadRecordDatas() != null && position < getTDownloadRecordDatas().length)
				{
					playDownloadAudio(position);
				}
			}else{
				if(getPlayProductAudioListData() != null && getPlayProductAudioListData().audios != null){
					if(position < getPlayProductAudioListData().audios.length){
						playAudio(position);
					}
				}
			}
		}
	}
}
