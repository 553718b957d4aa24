/*
 * Dialog for setting a timed exit: the user picks hours and minutes on a 24-hour picker, and the
 * remaining time of the exit countdown shared through TData is shown live. While the dialog is
 * open, a Timer thread fires once a second and posts to mHandler, which copies that countdown's
 * text into the label. OK replaces the shared countdown with a new one and asks the Personal
 * activity to start its own countdown. Cancel discards the shared countdown and asks Personal to
 * stop, while the Down button only closes the dialog. Each button and onStop end the Timer.
 */
package com.ts365.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.ui.Personal;
import com.ts365.util.TimeExit;

import java.util.Timer;
import java.util.TimerTask;

public class TimeExitDialog extends Dialog implements View.OnClickListener {
	private static String Tag = TimeExitDialog.class.getSimpleName();

	private Context context = null;

	public ImageView mOK = null;
	public ImageButton mTimeExitDown = null;
	public TextView mCountdown = null;
	public ImageView mCancel = null;
	public TimePicker mTimePicker = null;
	private int mCurrentHour = 0;
	private int mCurrentMinute = 0;
	private Timer timer;
	private TData mTData = TData.getInstance();

	/**
	 * Runs on the thread that created the dialog, so the label can be set from the Timer's
	 * background ticks. A tick queued before Cancel cleared the exit timer changes nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (mTData.gettTimeExit() != null) {
				Log.e(Tag, "handleMessage : mTData.gettTimeExit().getCurrentTime() = "
						+ mTData.gettTimeExit().getCurrentTime());
				mCountdown.setText(mTData.gettTimeExit().getCurrentTime());
			}
		}
	};

	public TimeExitDialog(final Context context, final int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeexitinfo);

		mCountdown = (TextView) findViewById(R.id.TimeExitCountdown);
		mCountdown.setText("00:00:00");

		mTimeExitDown = (ImageButton) findViewById(R.id.TimeExitDown);
		mTimeExitDown.setOnClickListener(this);

		mOK = (ImageView) findViewById(R.id.TimeExitOK);
		mOK.setOnClickListener(this);
		mCancel = (ImageView) findViewById(R.id.TimeExitCancel);
		mCancel.setOnClickListener(this);
		mTimePicker = (TimePicker) findViewById(R.id.TimeExitTP);
		mTimePicker.setIs24HourView(true);
		// Defaults to 0:01, so pressing OK at once sets a one-minute exit.
		mTimePicker.setCurrentHour(0);
		mTimePicker.setCurrentMinute(1);
		mTimePicker.setOnClickListener(this);
		mTimePicker.requestFocus();

		startCountDown();
		Log.e(Tag, "android 版本号：" + Build.VERSION.RELEASE);
	}

	public void startCountDown() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (mTData.gettTimeExit() != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		// The first post comes after 10 ms and then one every 1000 ms, matching the one-second
		// tick interval given to TimeExit below.
		timer.schedule(task, 10, 1000);
	}

	public void cancleCountDown() {
		if (timer != null) {
			timer.cancel();
			// Nulled so that a repeat call, for example from onStop after a button already
			// cancelled, does nothing.
			timer = null;
		}
	}

	/** Closing by the back key or a touch outside also ends the countdown's Timer thread. */
	@Override
	protected void onStop() {
		super.onStop();
		cancleCountDown();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.TimeExitOK:
			//覆盖定时退出
			cancleCountDown();
			mTimePicker.clearFocus();
			mCurrentHour = mTimePicker.getCurrentHour();
			mCurrentMinute = mTimePicker.getCurrentMinute();
			Log.e(Tag, "mCurrentHour = " + mCurrentHour);
			Log.e(Tag, "mCurrentMinute = " + mCurrentMinute);
			// Converts to milliseconds in int arithmetic. For example, 1 h 30 min gives (3600 +
			// 1800) * 1000 = 5400000, and the largest value, 23:59, gives 86340000, which stays
			// within int range.
			long TimeInMillis = (mCurrentHour * 60 * 60 + mCurrentMinute * 60) * 1000;

			Log.e(Tag, "TimeInMillis = " + TimeInMillis);
			// Any running exit countdown is cancelled first, so only one can reach onFinish.
			if (mTData.gettTimeExit() != null) {
				mTData.gettTimeExit().cancel();
				mTData.settTimeExit(null);
			}

			mTData.settTimeExit(new TimeExit(TimeInMillis, 1000));
			mTData.gettTimeExit().start();

			dismiss();

			// Personal is reached only when the PERSONAL manager exists and holds that activity;
			// otherwise no page countdown is started.
			if (mTData.getmLocalActivityManager("PERSONAL") != null) {
				Activity activity = mTData.getmLocalActivityManager("PERSONAL")
						.getActivity(Personal.class.getSimpleName());
				if (activity != null) {
					Personal personal = (Personal) activity;
					personal.startCountDown();
				}
			}
			break;
		case R.id.TimeExitCancel:
			//取消定时退出
			cancleCountDown();
			dismiss();

			if (mTData.gettTimeExit() != null) {
				// The hour and minute last read on OK in this dialog (0 if OK was never pressed)
				// are written back, and the text is reset, before the countdown is cancelled and
				// removed from TData.
				mTData.gettTimeExit().setCurrentHour(mCurrentHour);
				mTData.gettTimeExit().setCurrentMinute(mCurrentMinute);
				mTData.gettTimeExit().setCurrentTime("00:00:00");

				mTData.gettTimeExit().cancel();
				mTData.settTimeExit(null);
			}
			if (mTData.getmLocalActivityManager("PERSONAL") != null) {
				Activity activity = mTData.getmLocalActivityManager("PERSONAL")
						.getActivity(Personal.class.getSimpleName());
				if (activity != null) {
					Personal personal = (Personal) activity;
					personal.stopCountdown();
				}
			}
			break;
		case R.id.TimeExitDown:
			//关闭定时退出窗口
			cancleCountDown();
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
