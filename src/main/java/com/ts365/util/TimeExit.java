/*
 * Countdown that, when it finishes, exits from the current activity of the "RECOMMEND" activity
 * manager. On each tick it keeps the remaining time as an "HH:MM:SS" string, which other code
 * reads through getCurrentTime.
 */
package com.ts365.util;

import android.os.CountDownTimer;
import android.util.Log;

import com.ts365.data.TData;

public class TimeExit extends CountDownTimer {
	private static String Tag = TimeExit.class.getSimpleName();

	/**
	 * These start at -1 and change only through their setters; no tick updates them.
	 */
	private int currentHour = -1;
	private int currentMinute = -1;
	private int mLeftHour;
	private int mLeftMinute;
	private int mLeftSecond;
	private String currentTime = "00:00:00";

	public TimeExit(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		ToolUtils.gotoExit(TData.getInstance().getmLocalActivityManager("RECOMMEND").getCurrentActivity());
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Splits the remaining time into whole hours, minutes and seconds. For example, 3725000 ms
		// is 3725 s, which is 1 h, 2 min and 5 s, shown as "01:02:05".
		long second = millisUntilFinished / 1000;
		mLeftHour = (int) second / 60 / 60;
		mLeftMinute = (int) (second % (60 * 60)) / 60;
		mLeftSecond = (int) (second % (60 * 60)) % 60;
		currentTime = "";
		currentTime += mLeftHour < 10 ? "0" + mLeftHour + ":" : mLeftHour + ":";
		currentTime += mLeftMinute < 10 ? "0" + mLeftMinute + ":" : mLeftMinute + ":";
		currentTime += mLeftSecond < 10 ? "0" + mLeftSecond : mLeftSecond + "";
		Log.e(Tag, currentTime);
	}

	public void setCurrentTime(String _currentTime) {
		currentTime = _currentTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public int getCurrentHour() {
		return currentHour;
	}

	public void setCurrentHour(int currentHour) {
		this.currentHour = currentHour;
	}

	public int getCurrentMinute() {
		return currentMinute;
	}

	public void setCurrentMinute(int currentMinute) {
		this.currentMinute = currentMinute;
	}

}
