/*
 * Hosts a four-tab home screen by embedding each tab's stack of child activities into one frame,
 * adding the current child's decor view to a shared view group. Each tab key ("RECOMMEND",
 * "BOOKSTORE", "DOWMLOAD", "PERSONAL") maps through mTData to a local activity manager. The first
 * tab's manager is built in onCreate and the others are built on their first click. This activity
 * forwards resume, pause, stop and destroy to every manager that exists. Back presses pop the
 * current tab's stack, or on its last screen go through a press-twice exit that tears down
 * services, the player, shared data and the process. On resume it retries login with the stored
 * credentials, and on create it requests a message count whose callback shows or hides a badge
 * through mHandler.
 */
package com.ts365.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ts365.R;
import com.ts365.broadcast.SDCardReceiver;
import com.ts365.controller.BaseActivity;
import com.ts365.data.TData;
import com.ts365.data.TLoginData;
import com.ts365.data.TMsgData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.DataManager;
import com.ts365.logic.MyLocalActivityMamager;
import com.ts365.logic.PlayDataManager;
import com.ts365.media.StreamMediaPlayer;
import com.ts365.net.protocol.LoginCallback;
import com.ts365.net.protocol.LoginConn;
import com.ts365.net.protocol.MsgCallback;
import com.ts365.net.protocol.MsgConn;
import com.ts365.service.AudioDownLoadService;
import com.ts365.util.ExitUtils;
import com.ts365.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both network callbacks so LoginConn and MsgConn can report their results back to this
 * activity.
 */
public class NaviView extends BaseActivity implements MsgCallback,
		LoginCallback {
	private static String Tag = NaviView.class.getSimpleName();
	/**
	 * Consulted by pressAgainExit to tell a first back press on a tab's last screen from a second
	 * one.
	 */
	private ExitUtils exit = new ExitUtils();
	private ViewGroup viewGroup;
	private ImageButton recommend, bookstore, download, personal;
	/**
	 * Kept from onCreate so that tabs created later on click receive the same restore bundle as
	 * the first tab.
	 */
	private Bundle savedInstanceState;
	private ExitBroadcastReceiver exitBroadcastReceiver;
	/**
	 * Broadcast action that makes ExitBroadcastReceiver tear down the whole app through
	 * exitAllActivitys.
	 */
	public static final String EXITACTIVITYS = "EXITACTIVITYS";
	private TextView mMsgNum;
	private SDCardReceiver sdCardReceiver = new SDCardReceiver();
	/**
	 * Set by registerSDcardListener and cleared on unregister, so onDestroy only unregisters
	 * sdCardReceiver while it is registered.
	 */
	public boolean mIsSDcardListener = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 取消标题栏显示
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navi);
		// 释放图片
		getWindow().setBackgroundDrawable(null);
		getWindow().getDecorView().setFocusable(true);
		this.savedInstanceState = savedInstanceState;
		mTData.tActivity = this;
		viewGroup = (ViewGroup) findViewById(R.id.frameLayout);

		mMsgNum = (TextView) findViewById(R.id.msgNum);

		mOnClickListener mClickListener = new mOnClickListener();
		recommend = (ImageButton) findViewById(R.id.recommend);
		bookstore = (ImageButton) findViewById(R.id.bookstore);
		download = (ImageButton) findViewById(R.id.download);
		personal = (ImageButton) findViewById(R.id.personal);

		recommend.setOnClickListener(mClickListener);
		bookstore.setOnClickListener(mClickListener);
		download.setOnClickListener(mClickListener);
		personal.setOnClickListener(mClickListener);

		TData.getInstance().setViewGroup(viewGroup);

		// The key is set before the manager is stored, because the manager is stored and then
		// started under the current key; the frame is cleared so that only one tab's view is
		// shown.
		mTData.setmCurrentIndexStr("RECOMMEND");
		mTData.setmLocalActivityManager(mTData.getmCurrentIndexStr(),
				creatLocalActivityManager(savedInstanceState));
		viewGroup.removeAllViews();
		viewGroup.addView(mTData.getmLocalActivityManager(
				mTData.getmCurrentIndexStr())
				.startActivity(Recommend.class.getSimpleName(),
						new Intent(this, Recommend.class)).getDecorView());
		
		// Both receivers are registered here and removed in onDestroy, which pairs each
		// registration with one lifetime of this activity.
		registerExitBroadcastReceiver();
		
		registerSDcardListener();
		
		// Lets other code post badge updates to this screen: what 0 shows arg1 as the count and
		// what 1 hides the badge.
		mTData.NaviViewHandler = mHandler;
		
		getMsgNum() ;

	}
	
	/**
	 * Creates a manager with this activity as its parent and restores it from state, which is the
	 * onCreate bundle and is null on a fresh start.
	 */
	private MyLocalActivityMamager creatLocalActivityManager(Bundle state){
		MyLocalActivityMamager mLocalActivityManager = new MyLocalActivityMamager(this, false);
		mLocalActivityManager.dispatchCreate(state);
		// A tab opened while this screen is showing resumes its screens at once.
		if (isResumed()) {
			mLocalActivityManager.dispatchResume();
		}
		return mLocalActivityManager;
	}

	/** The tabs' managers that exist, to forward this screen's lifecycle as an activity group does. */
	private List<MyLocalActivityMamager> tabManagers() {
		List<MyLocalActivityMamager> managers = new ArrayList<MyLocalActivityMamager>();
		// These keys must match the click handler's keys exactly, "DOWMLOAD" included, or that
		// tab's manager would miss lifecycle calls.
		for (String tab : new String[] { "RECOMMEND", "BOOKSTORE", "DOWMLOAD", "PERSONAL" }) {
			if (mTData.getmLocalActivityManager(tab) != null) {
				managers.add(mTData.getmLocalActivityManager(tab));
			}
		}
		return managers;
	}

	@Override
	protected void onResume() {
		Log.e(Tag, "onResume");
		super.onResume();
		// Children are resumed after super.onResume so that they follow the host's state.
		for (MyLocalActivityMamager manager : tabManagers()) {
			manager.dispatchResume();
		}
		// 自动登入
		String loginName = mTData.userInfo.loginName;
		String password = mTData.userInfo.pw;
		// Login is sent only when both credentials are non-empty; otherwise nothing here triggers
		// loginResponse.
		if (!StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(password)) {
			LoginConn.getInstanct().getLoginData(loginName, password, this,
					isWifi(this));
		}

	}

	@Override
	public void loginResponse(TLoginData data, boolean isTimeOut) {
		// A timeout, a missing result or a non-empty loginError ends here and leaves the stored
		// profile and names unchanged; a loginError of null or "" counts as success.
		if (isTimeOut
				|| data == null
				|| (data.loginError != null && !(data.loginError.equals("")))) {
			return;
		}
		Log.i("TAG", "loginResponse.........");
		// Writes the profile fields to the private "user" preferences with a synchronous commit,
		// then updates the in-memory names.
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("nickName", data.userInfo.nickName);
		editor.putString("lastLoginTime", data.userInfo.lastLoginTime);
		editor.putString("xm", data.userInfo.xm);
		editor.commit();
		mTData.setLoginName(data.userInfo.loginName);
		mTData.setNickName(data.userInfo.nickName);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(Tag, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Only the current tab's manager state goes into the bundle, under "android:states"; the
		// other tabs' stacks are not written.
		Bundle state = mTData.getmLocalActivityManager(
				mTData.getmCurrentIndexStr()).saveInstanceState();
		if (state != null) {
			outState.putBundle("android:states", state);
		}
	}

	@Override
	protected void onPause() {
		Log.e(Tag, "onPause");
		super.onPause();
		for (MyLocalActivityMamager manager : tabManagers()) {
			// isFinishing tells each child whether this pause is part of the host closing.
			manager.dispatchPause(isFinishing());
		}
	}

	@Override
	protected void onStop() {
		Log.e(Tag, "onStop");
		super.onStop();
		for (MyLocalActivityMamager manager : tabManagers()) {
			manager.dispatchStop();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(Tag, "onDestroy");
		super.onDestroy();
		// Children are destroyed before the receivers are removed; the no-argument
		// unregisterReceiver() is the private overload for the SD card listener.
		for (MyLocalActivityMamager manager : tabManagers()) {
			manager.dispatchDestroy(isFinishing());
		}
		unregisterExitBroadcastReceiver();
		unregisterReceiver() ;
	}

	/**
	 * Each branch returns early when its tab is already current, which also skips switchImage.
	 * Otherwise the branch sets the key first, because the lookups that follow read the manager by
	 * the current key.
	 */
	class mOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.recommend:
				Log.e(Tag, "radiobtn1");
				if (TextUtils.equals(mTData.getmCurrentIndexStr(),
						"RECOMMEND")) {
					return;
				}
				// The recommend tab's manager is built in onCreate, so this branch only shows its
				// top activity's decor view again.
				mTData.setmCurrentIndexStr("RECOMMEND");
				viewGroup.removeAllViews();
				viewGroup.addView(mTData.getmLocalActivityManager(
						mTData.getmCurrentIndexStr()).getCurrentActivity()
						.getWindow().getDecorView());

				break;
			case R.id.bookstore:
				Log.e(Tag, "radiobtn2");
				if (TextUtils.equals(mTData.getmCurrentIndexStr(),
						"BOOKSTORE")) {
					return;
				}
				mTData.setmCurrentIndexStr("BOOKSTORE");
				// A manager is built when it is absent or empty. For example, on the first tap on
				// the bookstore tab the "BOOKSTORE" lookup is null, so a new manager starts
				// BookRoom; later taps reuse that stack and show whichever activity is on top.
				if (mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr()) == null
						|| mTData.getmLocalActivityManager(
								mTData.getmCurrentIndexStr())
								.getActivitySize() == 0) {
					mTData.setmLocalActivityManager("BOOKSTORE",creatLocalActivityManager(savedInstanceState));
					viewGroup.removeAllViews();
					viewGroup
							.addView(mTData
									.getmLocalActivityManager(
											"BOOKSTORE")
									.startActivity(
											BookRoom.class.getSimpleName(),
											new Intent(NaviView.this,
													BookRoom.class))
									.getDecorView());
				} else {
					viewGroup.removeAllViews();
					viewGroup
							.addView(mTData
									.getmLocalActivityManager(
											mTData.getmCurrentIndexStr())
									.getCurrentActivity().getWindow()
									.getDecorView());
				}
				break;
			case R.id.download:
				Log.e(Tag, "radiobtn3");
				if (TextUtils.equals(mTData.getmCurrentIndexStr(),
						"DOWMLOAD")) {
					return;
				}
				// Same pattern as the bookstore tab: a missing or empty "DOWMLOAD" manager starts
				// DownLoad; otherwise the existing top activity is shown.
				mTData.setmCurrentIndexStr("DOWMLOAD");
				if (mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr()) == null
						|| mTData.getmLocalActivityManager(
								mTData.getmCurrentIndexStr())
								.getActivitySize() == 0) {
					mTData.setmLocalActivityManager("DOWMLOAD",creatLocalActivityManager(savedInstanceState));
					viewGroup.removeAllViews();
					viewGroup.addView(mTData
							.getmLocalActivityManager("DOWMLOAD")
							.startActivity(DownLoad.class.getSimpleName(),
									new Intent(NaviView.this, DownLoad.class))
							.getDecorView());
				} else {
					viewGroup.removeAllViews();
					viewGroup
							.addView(mTData
									.getmLocalActivityManager(
											mTData.getmCurrentIndexStr())
									.getCurrentActivity().getWindow()
									.getDecorView());
				}

				break;
			case R.id.personal:
				Log.e(Tag, "radiobtn4");
				if (TextUtils.equals(mTData.getmCurrentIndexStr(),
						"PERSONAL")) {
					return;
				}
				// Same pattern for "PERSONAL": a missing or empty manager starts Personal;
				// otherwise the existing top activity is shown.
				mTData.setmCurrentIndexStr("PERSONAL");
				if (mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr()) == null
						|| mTData.getmLocalActivityManager(
								mTData.getmCurrentIndexStr())
								.getActivitySize() == 0) {
				    mTData.setmLocalActivityManager(
				    		"PERSONAL",
				    		creatLocalActivityManager(savedInstanceState));
					viewGroup.removeAllViews();
					viewGroup.addView(mTData
							.getmLocalActivityManager("PERSONAL")
							.startActivity(Personal.class.getSimpleName(),
									new Intent(NaviView.this, Personal.class))
							.getDecorView());
				} else {
					viewGroup.removeAllViews();
					viewGroup
							.addView(mTData
									.getmLocalActivityManager(
											mTData.getmCurrentIndexStr())
									.getCurrentActivity().getWindow()
									.getDecorView());
				}

				break;
			default:
				break;
			}
			// Reached only after an actual tab change, so the highlighted icon follows the tab
			// that is shown.
			switchImage(v.getId());
		}
	}

	class ExitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(Tag, "onReceive : context = " + context.toString());
			Log.e(Tag, "onReceive : Action = " + intent.getAction());
			// Only EXITACTIVITYS triggers teardown; other actions are logged and ignored.
			if (intent.getAction().equals(EXITACTIVITYS)) {
				exitAllActivitys();
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting on ACTION_UP with no repeats handles one back press per key release; the DOWN
		// event still goes to super in the else branch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			Log.e(Tag,"tData.getmLocalActivityManager(tData.getmCurrentIndexStr()).getActivitySize() = " + mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr()).getActivitySize()) ;
			// With one activity left in the current tab, back means exit. With more, the top
			// activity is destroyed and the frame shows the new top. For example, with a size of 3
			// the current id is destroyed, 2 remain, and the next activity's decor view is added.
			if (mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr()).getActivitySize() == 1) {
				pressAgainExit();
				return true;
			}
			// The frame is emptied before the destroy, so the destroyed activity's decor view is
			// not left attached.
			mTData.getViewGroup().removeAllViews();
			mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr())
					.destroyActivity(
							mTData.getmLocalActivityManager(
									mTData.getmCurrentIndexStr())
									.getCurrentId(), true);
			mTData.getViewGroup()
					.addView(
							mTData.getmLocalActivityManager(
									mTData.getmCurrentIndexStr())
									.getCurrentActivity().getWindow()
									.getDecorView());
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void pressAgainExit() {
		// When exit reports isExit() true, everything is torn down. Otherwise a toast is shown and
		// doExitInOneSecond arms the next press.
		if (exit.isExit()) {
			exitAllActivitys();
		} else {
			Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f",
					2000).show();
			exit.doExitInOneSecond();
		}

	}

	/**
	 * Exactly one of the four buttons gets its highlighted drawable, the one whose name ends in 1;
	 * any other id changes nothing.
	 */
	public void switchImage(int id) {
		switch (id) {
		case R.id.recommend:
			recommend.setImageResource(R.drawable.navi_recommend1);
			bookstore.setImageResource(R.drawable.navi_bookroom);
			download.setImageResource(R.drawable.navi_download);
			personal.setImageResource(R.drawable.navi_person);
			break;
		case R.id.bookstore:
			recommend.setImageResource(R.drawable.navi_recommend);
			bookstore.setImageResource(R.drawable.navi_bookroom1);
			download.setImageResource(R.drawable.navi_download);
			personal.setImageResource(R.drawable.navi_person);
			break;
		case R.id.download:
			recommend.setImageResource(R.drawable.navi_recommend);
			bookstore.setImageResource(R.drawable.navi_bookroom);
			download.setImageResource(R.drawable.navi_download1);
			personal.setImageResource(R.drawable.navi_person);
			break;
		case R.id.personal:
			recommend.setImageResource(R.drawable.navi_recommend);
			bookstore.setImageResource(R.drawable.navi_bookroom);
			download.setImageResource(R.drawable.navi_download);
			personal.setImageResource(R.drawable.navi_person1);
			break;
		default:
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
		// Each item delegates to an inherited helper, and true is returned for every item, unknown
		// ones included.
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
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e(Tag, "onNewIntent");
		super.onNewIntent(intent);
	}

	public void registerExitBroadcastReceiver() {
		// The null check makes repeat calls do nothing, and unregisterExitBroadcastReceiver nulls
		// the field so the pair can run again.
		if (exitBroadcastReceiver == null) {
			exitBroadcastReceiver = new ExitBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(EXITACTIVITYS);
			this.registerReceiver(exitBroadcastReceiver, intentFilter);
		}
	}

	public void unregisterExitBroadcastReceiver() {
		if (exitBroadcastReceiver != null) {
			this.unregisterReceiver(exitBroadcastReceiver);
			exitBroadcastReceiver = null;
		}
	}

	public void exitAllActivitys() {
		// Order of teardown: cancel the timed-exit timer, clear the child stacks of every tab that
		// exists, empty the frame, finish, then stop the download service, close the player, reset
		// the shared data and the database, and finally end the process.
		if (mTData.gettTimeExit() != null) {
			mTData.gettTimeExit().cancel();
			mTData.settTimeExit(null);
		}
		cleanActivitys();
		if (mTData.getmLocalActivityManager("RECOMMEND") != null) {
			mTData.getmLocalActivityManager("RECOMMEND")
					.removeAllActivities();
		}
		if (mTData.getmLocalActivityManager("BOOKSTORE") != null) {
			mTData.getmLocalActivityManager("BOOKSTORE")
					.removeAllActivities();
		}
		if (mTData.getmLocalActivityManager("DOWMLOAD") != null) {
			mTData.getmLocalActivityManager("DOWMLOAD")
					.removeAllActivities();
		}
		if (mTData.getmLocalActivityManager("PERSONAL") != null) {
			mTData.getmLocalActivityManager("PERSONAL")
					.removeAllActivities();
		}
		mTData.getViewGroup().removeAllViews();

		finish();
		stopService(new Intent(this, AudioDownLoadService.class));
		StreamMediaPlayer.getInstance().close();
		DataManager.getInstance().clearData();
		PlayDataManager.getInstance().resetDate();
		DBAdapter.getInstance().onClose();
		mTData.reSetTData();
		// Killing this process ends the app outright, so every release step has to come before it.
		Process.killProcess(Process.myPid());
		System.exit(0);

	}

	/**
	 * Code 0 shows the badge with arg1 as its text and code 1 hides it; other codes fall through
	 * with no effect.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mMsgNum.setVisibility(View.VISIBLE);
				mMsgNum.setText(msg.arg1 + "");
				break;
			case 1:
				mMsgNum.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	public void getMsgNum(){
		getMsgNumConn() ;
	}
	
	public void getMsgNumConn(){
		
		MsgConn.getInstance().getMsgData(this, isWifi(this, false));
	}

	@Override
	public void MsgResponse(TMsgData data, boolean isTimeOut) {
		// With no data or after a timeout, the badge is hidden.
		if(data == null ||isTimeOut){
			mHandler.sendEmptyMessage(1);
			return;
		}
		SharedPreferences sp  = getSharedPreferences("MsgNum", MODE_PRIVATE);
		// The badge shows the difference from the count stored under "num" in the "MsgNum"
		// preferences, which defaults to 0. For example, a server count of 7 with 4 stored gives a
		// badge of 3, and equal counts hide the badge. A server count of 0 leaves the badge as it
		// is.
		int num = sp.getInt("num", 0);
		if (data.count != 0) {
			mDataManager.setMsgData(data);
			if(data.count != num){
				mTData.setMsgNumDiffer(data.count - num);
				Message msg  = new Message() ;
				msg.what = 0 ;
				msg.arg1 = data.count - num;
				mHandler.handleMessage(msg) ;
			}else{
				mHandler.sendEmptyMessage(1);
			}
			
		}
		
	}
	
	private void registerSDcardListener (){
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		 intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		 // The media eject and removed broadcasts carry file: data URIs, so the filter needs this
		 // data scheme to match them.
		 intentFilter.addDataScheme("file");
		 registerReceiver(sdCardReceiver, intentFilter); // 注册监听函数
		 mIsSDcardListener = true ;
	}
	
	/**
	 * A private no-argument overload, separate from Context.unregisterReceiver(BroadcastReceiver);
	 * the flag keeps a second call from unregistering the receiver twice.
	 */
	private void unregisterReceiver (){
		if(mIsSDcardListener){
			unregisterReceiver(sdCardReceiver);
			mIsSDcardListener = false ;
		}
	}
	
}
