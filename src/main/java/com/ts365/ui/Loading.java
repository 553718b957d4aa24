/*
 * Sets up shared resources at start-up, then fades out and opens NaviView. init reads the display
 * metrics, creates the DBAdapter singleton with this activity, and calls getLoginInfo, getUID and
 * getVersionCheck in that order. startLoading fades out the root layout.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ts365.R;
import com.ts365.controller.LoadingFunc;
import com.ts365.database.DBAdapter;
import com.ts365.util.ToolUtils;

public class Loading extends LoadingFunc {

	@SuppressWarnings("unused")
	private static final String Tag = Loading.class.getSimpleName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	@Override
	public void startLoading() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_loading);
		findViewById(R.id.loading_Relative).startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				gotoIntent(getApplicationContext(), NaviView.class);
				// NaviView starts and this activity finishes only after the fade ends; finishing
				// removes it from the back stack, so back does not return here.
				finish();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void init() {
		ToolUtils.getDisplayMetrics(this);
		DBAdapter.getInstance().onCreate(this);
		getLoginInfo(this);
		getUID();
		getVersionCheck();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
