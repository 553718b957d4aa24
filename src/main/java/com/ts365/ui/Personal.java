/*
 * Runs the personal-centre screen: it shows login state, the timed-exit countdown and the cache
 * size with cleanup progress, and hands taps to navigation actions inherited from PersonalFunc.
 * mHandler is where background work reaches the UI. onStart registers it as TData's
 * SoftWareSetHandler, and it receives IconManager cleanup messages (prepare, progress, end) and
 * the countdown tick posted by the Timer. The Timer is started in onCreate and onStart and
 * cancelled in onStop. Whether the logged-in view is visible decides if the left title button logs
 * in or logs out.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.PersonalFunc;
import com.ts365.data.TData;
import com.ts365.logic.IconManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class Personal extends PersonalFunc implements View.OnClickListener,View.OnTouchListener{

	private static String	Tag = Personal.class.getSimpleName();
	private Button 			mLogin = null;
	private Button 			mPlayBtn = null;
	private ImageButton 	mHistory = null;
	private ImageButton 	mCollect = null;
	private View 			mExit = null;
	private TextView        mCountdown = null;
	private View 			mClean = null;
	private View 			mFeedBack = null;
	private View 			mShare = null;
	private View 			mAbout = null;
	private View 			mUpdate = null;
	private TextView 	    mTitle = null;
	private TextView 		mLoginName = null;
	private TextView 		mNickName = null;
	private ImageView 		mHead = null;
	private ImageButton		mMsg = null;
	private ImageButton		mEdit = null;
	private View			mLoginView = null;
	private View            mNoLoginView = null;
	/**
	 * Non-null only while the countdown ticks; startCountDown checks it so a second Timer is never
	 * created.
	 */
	private Timer			mTimer = null;
	private Hashtable<String, Object> hashtable = null;
	private long			fileSizeL = 0L;
	/**
	 * Total size captured at the PREPAER message; each later progress value is compared against
	 * it.
	 */
	private long			totalSizeL = 0L;
	private String			fileSize = "";
	private String			totalSize = "";
	private TextView		percent = null;
	private TextView		size = null;

    public static final int UPDATECOUNTDOWN = 4;
    public static final int UPDATE_LOGININFO = 5;

	/**
	 * Built on the activity's main thread, so it handles messages on the main looper; the Timer
	 * thread therefore only sends messages and never touches views.
	 */
	Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// msg.obj is a Hashtable holding FILESIZE_L (Long) and FILESIZE_S (String); both
			// become the totals, and the percentage starts from 0.0 of that total.
			case IconManager.PREPAER:		//缓存清理开始，记录总大小
				if(isActivityShow())
				{
					hashtable = (Hashtable<String, Object>)msg.obj;
					fileSizeL = (Long)hashtable.get(IconManager.Prepare.FILESIZE_L);
					fileSize = (String)hashtable.get(IconManager.Prepare.FILESIZE_S);
					totalSizeL = fileSizeL;
					totalSize = fileSize;
					percent.setText(getPercent(0.0, totalSizeL));
					percent.setVisibility(View.VISIBLE);
					size.setText(totalSize);
				}
				break;
			// Each update stores the new size and passes it with the total from PREPAER to
			// getPercent; the getProgress result is only logged.
			case IconManager.SETPROGRESS:		//缓存清理进度
				if(isActivityShow())
				{
					Hashtable<String, Object> table = (Hashtable<String, Object>)msg.obj;
					fileSizeL = (Long)table.get(IconManager.Prepare.FILESIZE_L);
					fileSize = (String)table.get(IconManager.Prepare.FILESIZE_S);
					int progress = getProgress(fileSizeL, totalSizeL);
					Log.e(Tag, "filesize_l = " + fileSizeL + " filesize_s = " + fileSize);
					Log.e(Tag, "getProgress = " + progress);
					String percentText = getPercent(fileSizeL, totalSizeL);
					percent.setText(percentText);
					percent.setVisibility(View.VISIBLE);
					Log.e(Tag, "percent = " + percentText);
					size.setText(fileSize);
				}
				break;
			// Unlike the other two cases, this runs even when the screen is hidden, so the percent
			// label is always hidden and the clear icon closed.
			case IconManager.END:		//缓存清理结束
				percent.setVisibility(View.GONE);
				closeClearIcon();
				break;
			case UPDATECOUNTDOWN:
				updateCountdown();
				break;
			case UPDATE_LOGININFO:
				updateLoginInfo();
				break;
			default:
				break;
			}
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal);
        getWindow().setBackgroundDrawable(null);
        // init must run first because updateLoginInfo and the countdown use the views it looks up.
        init();
        updateLoginInfo();
        startCountDown();
    }
	
	private void init(){
		mTitle = (TextView)findViewById(R.id.Title);
		mTitle.setText("个人中心");
		
		findViewById(R.id.personal).setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mHead = (ImageView) findViewById(R.id.PersonalHead);
		mLoginView = findViewById(R.id.LoginView);
		mNoLoginView = findViewById(R.id.NoLoginView);
		mLogin = (Button)findViewById(R.id.LeftButton);
		mLogin.setBackgroundResource(R.drawable.personlogintextbt);
		mLogin.setOnClickListener(this);
		
		mPlayBtn = (Button)findViewById(R.id.RightButton);
		mPlayBtn.setBackgroundResource(R.drawable.playingbt);
		mPlayBtn.setOnClickListener(this);
		mPlayBtn.setVisibility(View.VISIBLE);
		
		mNickName = (TextView)mLoginView.findViewById(R.id.PersonalLoginName);
		mNickName.setOnClickListener(this);
		
		mLoginName = (TextView)mLoginView.findViewById(R.id.PersonalNickName);
		
		mEdit = (ImageButton)mLoginView.findViewById(R.id.PersonalEdit);
		mEdit.setOnClickListener(this);
		
		mHistory = (ImageButton)findViewById(R.id.PersonalHistory);
		mHistory.setOnClickListener(this);
		
		mCollect = (ImageButton)findViewById(R.id.PersonalCollect);
		mCollect.setOnClickListener(this);
		
		mExit = findViewById(R.id.PersonalExit);
		mExit.setOnClickListener(this);
		
		mCountdown = (TextView)findViewById(R.id.PersonCountDown);
		mCountdown.setOnClickListener(this);
		
		mClean = findViewById(R.id.PersonalClean);  
		mClean.setOnClickListener(this);
		
		mFeedBack = findViewById(R.id.PersonalFeedBack);
		mFeedBack.setOnClickListener(this);
		
		mShare = findViewById(R.id.PersonalShare);
		mShare.setOnClickListener(this);
		
		mAbout = findViewById(R.id.PersonalAbout);
		mAbout.setOnClickListener(this);
		
		mUpdate = findViewById(R.id.PersonalUpdate);
		mUpdate.setOnClickListener(this);
		
		percent = (TextView) findViewById(R.id.percent);
		percent.setVisibility(View.GONE);
		size = (TextView) findViewById(R.id.size);
		// Shows the current icon-folder size until cleanup messages overwrite it.
		size.setText(this.getIconFolderSize());
		
		mMsg = (ImageButton)findViewById(R.id.PersonalMsg);
		mMsg.setOnClickListener(this);
		
		mPersonalMsgPoint = (ImageView)findViewById(R.id.PersonalMsgPoint);
		// The message dot is visible whenever the message count difference is nonzero.
		if(mTData.getMsgNumDiffer() != 0)
		{
			mPersonalMsgPoint.setVisibility(ImageView.VISIBLE);
		}else{
			mPersonalMsgPoint.setVisibility(ImageView.GONE);
		}
        
	}
	
	@Override
	protected void onStart()
	{
		// Re-registers this screen's handler each time it becomes visible, so TData messages are
		// delivered here.
		TData.getInstance().SoftWareSetHandler = mHandler;
		super.onStart();	
		// onStop cancelled the countdown display; a timed exit still running shows again.
		startCountDown();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("TAG", "Personal...............................");
	}
	
	public void startCountDown()
	{
		// Does nothing when a timer is already running or no timed exit is set, so repeated calls
		// from onCreate and onStart are harmless.
		if(mTimer != null || mTData.gettTimeExit() == null)	return;
		
		mTimer = new Timer();
        TimerTask task = new TimerTask(){  
             @Override
             public void run() {
            	 mHandler.sendEmptyMessage(UPDATECOUNTDOWN);
             }
        };
        // First tick after 10 ms, then one every 1000 ms.
        mTimer.schedule(task, 10, 1000);
	}
	
	public void stopCountdown()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		// Resets the label even when no timer was running; nulling mTimer above lets
		// startCountDown create a new one later.
		mCountdown.setText("00:00:00");
	}
	
    private void updateCountdown()
    {
    	// The timed exit can be null once it ends, and the tick then leaves the text unchanged.
    	if(mTData.gettTimeExit() != null)
    	{
    		mCountdown.setText(mTData.gettTimeExit().getCurrentTime());
    	}
    }
    
	protected void updateLoginInfo()
	{
		// The logged-in view appears only when both LoginName and the nickname are non-empty. If
		// LoginName is set but the nickname is empty, the method returns and leaves the views as
		// they were.
		if(!(TextUtils.isEmpty(mTData.LoginName)))
		{
			if(TextUtils.isEmpty(mTData.getNickName()))	return;
			
			mLoginView.setVisibility(View.VISIBLE);
			mNoLoginView.setVisibility(View.GONE);
			mLoginName.setText(mTData.LoginName);
			mNickName.setText(mTData.NickName);
			mLogin.setBackgroundResource(R.drawable.logoffbt);
			mHead.setBackgroundResource(R.drawable.loginhead);
		}else{
			mLoginView.setVisibility(View.GONE);
			mNoLoginView.setVisibility(View.VISIBLE);
			mLogin.setBackgroundResource(R.drawable.personlogintext);
			mHead.setBackgroundResource(R.drawable.nologinhead);
		}
	}
	
	@Override
	protected void onStop()
	{
		// Stops the Timer before the activity stops, so no ticks are posted while it is not
		// visible.
		this.stopCountdown();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.PersonalMsg:		//我的消息
			gotoMsg();
			break;
		case R.id.PersonalHistory:  //播放历史
			gotoListen(getApplicationContext());
			break;
		case R.id.PersonalCollect:  //我的收藏
			gotoCollect();
			break;
		case R.id.PersonalExit: 	//定时退出
			gotoTimeExit();
			break;
		case R.id.PersonalClean:    //清空缓存
			// bCleanStart blocks a second cleanup while one is running; the user gets a toast
			// instead.
			if(!bCleanStart){
				gotoClean();
			}else{
				gotoToast(this,"正在清空缓存。请勿重复操作。");
			}
			break;
		case R.id.PersonalFeedBack: //意见反馈
			gotoFeedBack();
			break;
		case R.id.PersonalShare:    //分享给朋友 
			// While a share is in progress, the tap is silently ignored.
			if(!mTData.isShareing())
			{
				gotoShare();
			}
			break;
		case R.id.PersonalAbout:    //关于
			gotoAbout();
			break;
		case R.id.PersonalUpdate:   //检查更新
			gotoUpdate();
			break;
		case R.id.PersonalLoginName:
			gotoEdit();
			break;
		case R.id.PersonalEdit:    //编辑
			gotoEdit();
			break;
		case R.id.RightButton:
			goPlay();
			break;
		case R.id.LeftButton:      //登录
			// The same button logs out when the logged-in view is visible and logs in otherwise.
			if(mLoginView.getVisibility() == View.VISIBLE)		//登出
			{
				gotoCanceled();
				break;
			}
			gotoLogin();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Casts v to TextView, so it may only be attached to TextView subclasses. Returning true
	 * consumes every event, so a click listener on the same view would not fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			((TextView)v).setTextColor(getResources().getColor(R.color.Orange));
			break;
		case MotionEvent.ACTION_UP:
			((TextView)v).setTextColor(getResources().getColor(R.color.Black));
			switch(v.getId()){
			case R.id.LeftButton: //登录
				break;
			}
			break;
		}
		return true;
	}

	@Override
	public void CanceledView() {
		mLogin.setBackgroundResource(R.drawable.personlogintextbt);
		mLoginView.setVisibility(View.GONE);
		mNoLoginView.setVisibility(View.VISIBLE);
		mHead.setImageResource(R.drawable.nologinhead);
		this.gotoLogOff();
	}
}
