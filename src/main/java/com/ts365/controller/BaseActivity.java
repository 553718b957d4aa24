/*
 * Base class for the app's screens, built on the shared TData and DataManager singletons. It shows
 * child activities inside TData's view group through each tab's LocalActivityManager. It also
 * keeps activities in TData's map by id so they can be finished later. It drives a loading/failure
 * bar that only works after setLoadingView has bound its views. It checks the network and offers
 * navigation helpers for search, play, listen, timed exit and app exit, plus MobclickAgent session
 * tracking on resume and pause.
 */
package com.ts365.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ts365.R;
import com.ts365.application.NewApplication;
import com.ts365.data.TData;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.DataManager;
import com.ts365.logic.PlayDataManager;
import com.ts365.ui.Listen;
import com.ts365.ui.Play;
import com.ts365.ui.Search;
import com.ts365.ui.SearchResult;
import com.ts365.window.TimeExitDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

	private static final String Tag = BaseActivity.class.getSimpleName();
	/**
	 * A process-wide singleton holding the tab view group, the activity map, the search key and
	 * display size, so every subclass sees the same state.
	 */
	protected TData mTData = TData.getInstance();
	protected DataManager mDataManager = DataManager.getInstance();

	/**
	 * Set in onCreate and onStart and cleared only in onDestroy, so it is true from creation until
	 * destruction, including while the activity is stopped.
	 */
	private boolean isActivityShow = false;

	private ImageButton mRetryButton;
	private ProgressBar mProgressBar;
	private TextView ProgressTextView;
	private TextView loadingbar_failure_text1;
	private TextView loadingbar_failure_text2;
	private ImageView loadingbar_failure_img;
	private View loadingbar_failure;
	private View loadingbar_progressbar;
	private View mView;
	private OnClickListener mClickListener;

	public NewApplication mApplication = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isActivityShow) {
			isActivityShow = true;
		}
		// The cast needs the manifest's application class to be NewApplication, which gives
		// subclasses the shared image loaders.
		mApplication = (NewApplication) getApplication();

	}

	/**
	 * 
	 * @return true activity is show false activity is hidden
	 */
	public boolean isActivityShow() {

		return isActivityShow;
	}

	public void addView(String tabid, String Actid, Intent intent) {
		// Only one child is shown at a time: the group is emptied and then filled with the decor
		// view of the activity the tab's manager starts under Actid.
		mTData.getViewGroup().removeAllViews();
		mTData.getViewGroup()
				.addView(
						mTData.getmLocalActivityManager(tabid)
								.startActivity(
										Actid,
										intent)
								.getDecorView());
	}

	public void addView(String Actid, Activity activity) {
		// Registering by id is what lets finishActivity and cleanActivitys find this activity
		// later.
		mTData.settActivity(Actid, activity);
	}

	/**
	 * Returns true only when the id is in the map with a non-null activity; that entry is removed
	 * after finishing, while an id mapped to null stays in the map and gives false.
	 */
	protected boolean finishActivity(String ActId) {
		boolean rtnbool = false;
		if (mTData.gettActivitys().containsKey(ActId)) {
			if (mTData.gettActivity(ActId) != null) {
				mTData.gettActivity(ActId).finish();
				mTData.gettActivitys().remove(ActId);
				rtnbool = true;
			}
		} else {
			Log.e(Tag, "不存在 该" + ActId);
		}
		return rtnbool;
	}

	/**
	 * Finishes every registered activity first and clears the map afterwards, so the map is not
	 * changed during the iteration.
	 */
	protected void cleanActivitys() {
		HashMap<String, Activity> tActivitys = mTData.gettActivitys();
		for (Map.Entry<String, Activity> entry : tActivitys.entrySet()) {
			entry.getValue().finish();
		}
		mTData.gettActivitys().clear();
	}

	public void gotoIntent(Context context,
			Class<? extends Activity> classContext) {
		Intent intent = new Intent(context, classContext);
		startActivity(intent);
	}

	public boolean gotoBack(Activity activity) {
		// This only works for activities registered under their simple class name.
		return finishActivity(activity.getClass().getSimpleName());
	}

	public void hideLoadingBar() {
		// Both hide and show do nothing until setLoadingView has supplied a non-null view.
		if (mView != null) {
			mView.setVisibility(View.GONE);
		}
	}

	public void showLoadingBar(boolean isloading, String text) {
		showLoadingBar(isloading, text, null, null, 0);
	}

	/**
	 * When isloading is true, text1 or the default loading text is shown with the spinner. When it
	 * is false, the failure panel shows instead, with the image drawleId or the networkfailure
	 * drawable when it is 0. In failure mode, text2 and text3 replace the labels only when they
	 * are non-empty, so otherwise earlier text stays.
	 */
	public void showLoadingBar(boolean isloading, String text1, String text2,
			String text3, int drawleId) {
		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
			if (isloading) {
				if (TextUtils.isEmpty(text1)) {
					ProgressTextView.setText("正在加载...");
				} else {
					ProgressTextView.setText(text1);
				}

				loadingbar_progressbar.setVisibility(View.VISIBLE);
				loadingbar_failure.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(text2)) {
					loadingbar_failure_text1.setText(text2);
				}

				if (!TextUtils.isEmpty(text3)) {
					loadingbar_failure_text2.setText(text3);
				}

				if (drawleId != 0) {
					loadingbar_failure_img.setImageResource(drawleId);
				} else {
					loadingbar_failure_img
							.setImageResource(R.drawable.networkfailure);
				}
				loadingbar_progressbar.setVisibility(View.GONE);
				loadingbar_failure.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Despite its name, this returns true for any available active network where either mobile or
	 * Wi-Fi is CONNECTED. For example, Wi-Fi connected on a device with no mobile info gives
	 * mobile UNKNOWN and wifi CONNECTED, which returns true.
	 */
	public boolean isWifi(Context context, boolean isToast) {
		boolean result = true;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A wifi-only device has no mobile network info.
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3G网络
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();

		NetworkInfo.State wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi

		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		System.out.println("mobile =" + mobile.toString());
		System.out.println("wifi =" + wifi.toString());

		if (networkinfo == null
				|| !networkinfo.isAvailable()
				|| (!mobile.equals(NetworkInfo.State.CONNECTED) && !wifi
						.equals(NetworkInfo.State.CONNECTED))) {
			// Callers such as BookRoomFunc pass false to check quietly before a request.
			if (isToast) {
				Toast.makeText(context, "当前网络不可用,请检查网络情况!", 500).show();
			}
			result = false;
		}

		return result;
	}

	public boolean isWifi(Context context) {
		return isWifi(context, true);
	}

	public void gotoToast(Activity activity, String ToastString) {
		Toast toast = Toast.makeText(getApplicationContext(), ToastString, 500);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void gotoSearch(boolean bJump, String searchString) {
		// When bJump is true, the text is ignored and the search page opens. Otherwise an empty
		// string only shows a toast, and a non-empty one is stored in TData.SearchKey before
		// SearchResult opens.
		if (bJump) {
			gotoIntent(getApplicationContext(), Search.class);
		} else {
			if (searchString.equals("")) {
				gotoToast(BaseActivity.this, "搜索内容不能为空。请重新输入");
			} else {
				mTData.SearchKey = searchString;
				gotoIntent(getApplicationContext(), SearchResult.class);
			}
		}
	}

	public void gotoTimeExit() {
		TimeExitDialog timeExitDialog = new TimeExitDialog(this, R.style.MyDialog);
		timeExitDialog.getWindow().setGravity(Gravity.TOP);
		timeExitDialog.show();
		// The window width is set to TData's display width after show(), with the dialog pinned to
		// the top of the screen.
		timeExitDialog.getWindow().setLayout(
				TData.getInstance().getDisplayWidth(),
				LayoutParams.WRAP_CONTENT);
	}

	public void gotoExit() {
		// This only broadcasts the "EXITACTIVITYS" action; closing is left to whichever receiver
		// is registered for it.
		Intent intent = new Intent();
		intent.setAction("EXITACTIVITYS");
		getApplicationContext().sendBroadcast(intent);
	}

	public void gotoListen(Context context) {
		gotoIntent(context, Listen.class);
	}

	/**
	 * With no current audio id, this plays the first play-record row from the database, opening
	 * Play with its fields as extras only when the network check passes. No rows gives a no_play
	 * toast. With an id already set, Play opens without extras and continues the current item.
	 */
	protected void goPlay() {
		if (TextUtils.isEmpty(PlayDataManager.getInstance().getAudioId())) {
			// 要播放 播放的为成数据库中的第一条数据
			TPlayRecordData[] temparray = DBAdapter.getInstance()
					.selectPlayRecordRow();
			if (temparray != null && temparray.length > 0) {
				if (isWifi(BaseActivity.this)) {
					Intent intent = new Intent(BaseActivity.this, Play.class);
					intent.putExtra("audioId", temparray[0].fileId);
					intent.putExtra("cover", temparray[0].url);
					intent.putExtra("productid", temparray[0].bookId);
					intent.putExtra("productname", temparray[0].bookname);
					intent.putExtra("seconds", temparray[0].playtime);
					intent.putExtra("volumenum", temparray[0].volumenum);
					startActivity(intent);
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_play),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			// 如果mp3有队列则直接→直接进入播放的activity
			gotoIntent(getApplicationContext(), Play.class);
		}
	}

	protected void goSearch() {
		gotoIntent(getApplicationContext(), Search.class);
	}

	@Override
	protected void onStart() {
		Log.e(Tag, "onStart");
		if (!isActivityShow) {
			isActivityShow = true;

		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.e(Tag, "onResume");
		super.onResume();

		// Every resume resets TData's sharing flag to false.
		mTData.setShareing(false);
		
		// MobclickAgent needs onResume and onPause called as a pair in each activity for its
		// session statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Log.e(Tag, "onPause");
		
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		Log.e(Tag, "onStop");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.e(Tag, "onDestroy");
		if (isActivityShow) {
			isActivityShow = false;
		}

		super.onDestroy();

	}

	public void back() {
		// The view group is emptied first, then the tab's current activity is destroyed. The decor
		// view of the activity the manager reports as current after that is added back.
		mTData.getViewGroup().removeAllViews();
		mTData.getmLocalActivityManager(mTData.getmCurrentIndexStr())
				.destroyActivity(
						mTData.getmLocalActivityManager(
								mTData.getmCurrentIndexStr()).getCurrentId(),
						true);

		mTData.getViewGroup()
				.addView(
						mTData.getmLocalActivityManager(
								mTData.getmCurrentIndexStr())
								.getCurrentActivity().getWindow()
								.getDecorView());

	}

	/**
	 * 
	 * @param view
	 * @param listener
	 *            RetryButton listener
	 */
	public void setLoadingView(View view, OnClickListener listener) {
		// A null view is ignored and any earlier binding is kept. The view must contain every id
		// looked up here, and the listener is attached to the retry button.
		if (view != null) {
			mView = view;
			mClickListener = listener;

			loadingbar_progressbar = mView
					.findViewById(R.id.loadingbar_progressbar);
			loadingbar_failure = mView.findViewById(R.id.loadingbar_failure);
			mRetryButton = (ImageButton) mView.findViewById(R.id.RetryButton);
			mProgressBar = (ProgressBar) mView.findViewById(R.id.ProgressBar);
			mRetryButton.setOnClickListener(mClickListener);
			ProgressTextView = (TextView) mView
					.findViewById(R.id.ProgressTextView);
			loadingbar_failure_text1 = (TextView) mView
					.findViewById(R.id.loadingbar_failure_text1);
			loadingbar_failure_text2 = (TextView) mView
					.findViewById(R.id.loadingbar_failure_text2);
			loadingbar_failure_img = (ImageView) mView
					.findViewById(R.id.loadingbar_failure_img);
		}
	}

}
